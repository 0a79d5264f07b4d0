/*
 * Fetches one order by id and rebuilds it as an Order with its OrderLine list. The constructor
 * only sets the request. The static getOrder turns a CsvResponse into the order, using header
 * attributes for the order fields and one CSV line per order line. Service point, user, customer
 * and product are resolved from local storage, so those entities must already be loaded. A product
 * missing from the catalog aborts the whole order with ProductDeletedException.
 */
package si.quasara.androidpos.task;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.Money;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Order;
import si.quasara.androidpos.data.OrderLine;
import si.quasara.androidpos.data.OrderStatus;
import si.quasara.androidpos.data.ServicePoint;
import si.quasara.androidpos.data.catalog.CatalogProduct;
import si.quasara.androidpos.data.db.CatalogEntryCombinedView;
import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.task.csv.CsvLine;
import si.quasara.androidpos.task.csv.CsvRequest;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTask;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class LoadOrderTask extends CsvTask {
	
	public LoadOrderTask(Context context, Long orderId, CsvTaskCallback callback) {
		super(
				context,
				new CsvRequest(PosApplication.getInstance().getAdvantikServiceUrl()+"/order/get/"+orderId),
				callback
			 );
	}
	
	/**
	 * Every attribute read here except customerId is assumed present. A missing key yields null,
	 * and the next length() or parse call then fails.
	 */
	public static Order getOrder(CsvResponse response) throws ProductDeletedException {
		Map<String,String> attributes = response.getAttributes();
		TransientStorageManager transientStorageManager = PosApplication.getInstance().getTransientStorageManager();
		long id = Long.parseLong(attributes.get("id"));
		// Despite the key name, the value is parsed as a single long. An empty string means the
		// order has no service point.
		Long servicePointId = attributes.get("servicePointIds").length() == 0 ? null : Long.parseLong(attributes.get("servicePointIds"));
		ServicePoint servicePoint = servicePointId == null ? null :
			transientStorageManager.getServicePointEntityManager().load(servicePointId);
		Order order = new Order(id, servicePoint);
		order.setNumber(attributes.get("number"));
		order.setComment(attributes.get("comment"));
		order.setStatus(OrderStatus.valueOf(attributes.get("status")));
		order.setDiscount(new Discount(attributes.get("discount")));
		// Version and nextCourse are parsed with Integer.valueOf, so they must be numeric strings.
		order.setVersion(Integer.valueOf(attributes.get("version")));
		order.setNextCourse(Integer.valueOf(attributes.get("nextCourse")));
		// Unlike the service point and customer, the user id has no empty-string branch, so an
		// order without a user fails here with NumberFormatException.
		long userId = Long.parseLong(attributes.get("userId"));
		order.setUser(transientStorageManager.getUserEntityManager().load(userId));
		// The customer is optional. An empty customerId leaves the purchaser unset.
		if (attributes.get("customerId").length() != 0) {
			long customerId = Long.parseLong(attributes.get("customerId"));
			order.setPurchaser(transientStorageManager.getCustomerEntityManager().load(customerId));
		}

		// Lines are appended in the order the response lists them. Nothing here sorts them by
		// sequence or course.
		for (CsvLine line : response.getCsvLines())
			addLine(order, line);
		
		return order;
	}
	
	/**
	 * Parses one CSV row into an OrderLine and appends it to the order. The columns are id,
	 * product id, amount, comment, course, discount, sequence, unit price and timestamp.
	 */
	private static void addLine(Order order, CsvLine line) throws ProductDeletedException {
		long id = Long.parseLong(line.get(0));
		long productId = Long.parseLong(line.get(1));
		BigDecimal amount = new BigDecimal(line.get(2));
		String comment = line.get(3);
		int course = Integer.valueOf(line.get(4));
		Discount discount = new Discount(line.get(5));
		Integer sequence = Integer.valueOf(line.get(6));
		BigDecimal unitPrice = new BigDecimal(line.get(7));
		// Column 8 is epoch milliseconds, because that is what Date(long) takes. For example, "0"
		// gives the start of 1970 UTC.
		Date timestamp = new Date(Long.parseLong(line.get(8)));
		CatalogProduct product = (CatalogProduct)CatalogEntryCombinedView.load(productId);
		// The check runs after every column has been parsed, so a malformed row throws a parse
		// error first even when its product is also gone.
		if (product == null) throw new ProductDeletedException();
		OrderLine orderLine = 
			new OrderLine(id, amount, product, course, discount, sequence, timestamp);
		orderLine.setComment(comment);
		orderLine.setUnitPrice(new Money(unitPrice));
		// The persisted quantity is set to the loaded amount, so a fresh order starts with no
		// difference between the shown and saved quantity.
		orderLine.setPersistedQuantityAmount(amount);
		order.getOrderLines().add(orderLine);
	}
	
	@Override
	public String getDialogMessage() {
		return PosApplication.getInstance().getResources().getString(R.string.loadingOrder);
	}
}
