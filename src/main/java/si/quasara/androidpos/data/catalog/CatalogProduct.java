/*
 * A sellable catalog item carrying its price, unit, quantity rules, course, discount limit,
 * default payment method and optional comments. It takes its fallback colour from its parent
 * category and shows its price as bottom text only when the global settings allow it.
 */
package si.quasara.androidpos.data.catalog;

import android.content.Context;
import android.text.TextUtils;

import si.quasara.android.commons.data.Discount;
import si.quasara.android.commons.data.Money;

public class CatalogProduct extends CatalogEntry<CatalogProduct> {

    public static final String DISCRIMINATOR = "PRODUCT";

    private String metric;
    private Money price;
    /**
     * Boxed, so null is possible; callers that unbox the getter result must handle null.
     */
    private Boolean quantityDecimal;
    private Boolean quantitySetAtSale;
    private int course;
    private Discount maxDiscount;
    private boolean costFree;
    private Long defaultPaymentMethodId;
    private String comments;
    private boolean displayCommentsAfterProductSelected;
    private boolean isTransientlyStockInUse;

    /**
     * Note the order: price comes before metric here although the fields are declared the other
     * way round; parentCategoryId becomes the parent id in CatalogEntry.
     */
    public CatalogProduct(long id, String name, String buttonText, Integer displayColorRgb, Long parentCategoryId,
                          Money price, String metric, Boolean quantityDecimal, Boolean quantitySetAtSale, int course,
                          Discount maxDiscount, boolean active, boolean costFree, Long defaultPaymentMethodId,
                          Integer sortIndex, String comments, boolean displayCommentsAfterProductSelected,
                          boolean isTransientlyStockInUse) {
        super(id, name, buttonText, displayColorRgb, parentCategoryId, active, sortIndex);
        this.metric = metric;
        this.price = price;
        this.quantityDecimal = quantityDecimal;
        this.quantitySetAtSale = quantitySetAtSale;
        this.course = course;
        this.maxDiscount = maxDiscount;
        this.costFree = costFree;
        this.defaultPaymentMethodId = defaultPaymentMethodId;
        this.comments = comments;
        this.displayCommentsAfterProductSelected = displayCommentsAfterProductSelected;
        this.isTransientlyStockInUse = isTransientlyStockInUse;
    }

    public Money getPrice() {
        return price;
    }

    public String getMetric() {
        return metric;
    }

    public Discount getMaxDiscount() {
        return maxDiscount;
    }

    @Override
    public String getDiscriminator() {
        return DISCRIMINATOR;
    }

    /**
     * Returns the parent category's colour. The given default is used only when there is no parent
     * id or storage cannot find the parent.
     */
    @Override
    public Integer getAncestorsDisplayColor(Integer defaultColor) {
        CatalogCategory parentCategory = getParentCategory();
        return parentCategory == null ? defaultColor : parentCategory.getDisplayColorRgb();
    }

    @Override
    public String getBottomText(Context context) {
        String bottomText = "";
        // Settings are read on each call; when prices are hidden or no price is set the result is
        // an empty string, not null.
        if (getSettings().isShowPricesOnSalesButtons() && price != null) {
            bottomText = price.toString();
        }
        return bottomText;
    }

    public Boolean isQuantityDecimal() {
        return quantityDecimal;
    }

    public Boolean isQuantitySetAtSale() {
        return quantitySetAtSale;
    }

    public int getCourse() {
        return course;
    }

    /**
     * False exactly when getPrice() would return null.
     */
    public boolean isPriceSet() {
        return price != null;
    }

    public boolean isCostFree() {
        return costFree;
    }

    public Long getDefaultPaymentMethodId() {
        return defaultPaymentMethodId;
    }

    /**
     * True when getDefaultPaymentMethodId() is non-null.
     */
    public boolean isDefaultPaymentMethodSet() {
        return defaultPaymentMethodId != null;
    }

    public String getComments() {
        return comments;
    }

    /**
     * TextUtils.isEmpty treats both null and an empty string as no comments.
     */
    public boolean hasComments() {
        return !TextUtils.isEmpty(comments);
    }

    /**
     * Stored independently of the comments text; this flag can be true while hasComments() is
     * false.
     */
    public boolean isDisplayCommentsAfterProductSelected() {
        return displayCommentsAfterProductSelected;
    }

    /**
     * Product-level flag, stored as given; it is separate from the Settings flag of the same name.
     */
    public boolean isTransientlyStockInUse() {
        return isTransientlyStockInUse;
    }

}
