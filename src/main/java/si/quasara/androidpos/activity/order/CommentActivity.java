/*
 * Lets the user build a text comment and adjust a quantity for one order line, then returns both
 * to the launching activity. The starting comment, product name, quantity and two comma-separated
 * lists of catalog comments arrive as intent extras. A grid offers product comments, catalog
 * comments and every stored comment, and tapping one appends its text to the current comment. A
 * free-text dialog can replace the whole comment instead. finishWithResult packs the comment,
 * quantity, a concatenation flag and the echoed line position into the result intent.
 */
package si.quasara.androidpos.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.gui.EditTextDialog;
import si.quasara.android.commons.gui.PosGridAdapter;
import si.quasara.android.commons.gui.PosGridView;
import si.quasara.android.commons.i18n.I18n;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.Comment;
import si.quasara.androidpos.data.db.CommentEntityManager;

public class CommentActivity extends Activity {

    /**
     * Intent extra keys: the RESULT_ keys and IS_CONCATENATION_MODE are written into the result,
     * the rest are read from the launching intent, and SELECTED_ORDER_LINE_POSITION is both.
     */
    public static final String RESULT_COMMENT_TEXT = "CommentText";
    public static final String RESULT_QUANTITY = "QuantityResultAmount";
    public static final String IS_CONCATENATION_MODE = "IsConcatenationMode";
    public static final String SELECTED_ORDER_LINE_POSITION = "SelectedOrderLinePosition";
    public static final String INITIAL_COMMENT_TEXT = "InitialCommentText";
    public static final String QUANTITY = "Quantity";
    public static final String PRODUCT_NAME = "ProductName";
    public static final String CATALOG_COMMENTS = "CatalogComments";
    public static final String CATALOG_PRODUCT_COMMENTS = "CatalogProductComments";

    private CommentEntityManager commentEntityManager;

    /**
     * Comment being built; it is shown in commentTextView and returned as RESULT_COMMENT_TEXT.
     */
    private String commentValue;
    private TextView commentTextView;
    private TextView quantityTextView;
    private BigDecimal quantityAmount;
    /**
     * Starts with the product comments; the adapter's fillList appends the catalog and stored
     * comments to this same list, so the grid and onStart see one list.
     */
    private List<Comment> productComments = new ArrayList<>();
    private PosGridAdapter<Comment> adapter;
    private View commentPanelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comments);
        setTitle(R.string.selectComment);
        setRequestedOrientation(PosApplication.getInstance().getDesiredOrientation());

        commentEntityManager = PosApplication.getInstance().getTransientStorageManager().getCommentEntityManager();

        commentPanelView = findViewById(R.id.comment_panel);
        commentTextView = commentPanelView.findViewById(R.id.cp_comment);
        quantityTextView = commentPanelView.findViewById(R.id.cp_quantity);

        initCommentPanel();

        productComments = getCatalogProductComments();

        PosGridView commentsGridView = findViewById(R.id.comments_grid_view);
        commentsGridView.setAdapter(adapter = new PosGridAdapter<Comment>(this) {
            @Override
            public List<Comment> fillList() {
                // Order in the grid is product comments, then catalog comments, then stored
                // comments sorted by their natural order.
                productComments.addAll(getCatalogComments());
                productComments.addAll(getMainEntries());
                return productComments;
            }
        });
        commentsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Comment comment = adapter.getItem(position);
                appendComment(comment.getCommentText());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The edit dialog opens at once only when the setting asks for it and productComments
        // holds no entry to pick from.
        if (PosApplication.getInstance().isCommentEditModeDefault() && productComments.isEmpty()) {
            writeComment(null);
        }
    }

    private void initCommentPanel() {
        commentValue = getInitialComment();
        refreshCommentTextView();

        final TextView productNameView = commentPanelView.findViewById(R.id.cp_product_name);
        productNameView.setText(getProductName());

        quantityAmount = getQuantityAmount();
        updateQuantityView();
    }

    private void updateQuantityView() {
        quantityTextView.setText(I18n.i18n(quantityAmount));
    }

    private void refreshCommentTextView() {
        commentTextView.setText(commentValue);
    }

    /**
     * An empty comment is replaced and a non-empty one is joined with ", ", so picking "no ice"
     * then "lemon" gives "no ice, lemon".
     */
    private void appendComment(String comment) {
        if (commentValue == null || commentValue.length() == 0) {
            commentValue = comment;
        } else {
            commentValue = commentValue + ", " + comment;
        }
        refreshCommentTextView();
    }

    private List<Comment> getMainEntries() {
        ArrayList<Comment> list = new ArrayList<>(commentEntityManager.findAll());
        Collections.sort(list);
        return list;
    }

    /**
     * The order line position is read back from the launching intent, so the caller can tell which
     * line the result belongs to; Bundle.getInt gives 0 when it is absent.
     */
    private void finishWithResult(boolean concatenationMode) {
        Intent data = new Intent();
        data.putExtra(RESULT_COMMENT_TEXT, commentValue);
        data.putExtra(RESULT_QUANTITY, quantityAmount);
        data.putExtra(IS_CONCATENATION_MODE, concatenationMode);
        data.putExtra(SELECTED_ORDER_LINE_POSITION, getIntent().getExtras().getInt(SELECTED_ORDER_LINE_POSITION));

        setResult(RESULT_OK, data);
        finish();
    }

    public void finishCommentEdit(View v) {
        finishWithResult(false);
    }

    /**
     * The dialog starts with the current text, and its callback replaces commentValue outright
     * rather than appending; the lambda parameter shadows the field, hence the explicit
     * CommentActivity.this.
     */
    public void writeComment(View v) {
        EditTextDialog editTextDialog = new EditTextDialog(
                getString(R.string.comment),
                commentValue,
                commentValue -> {
                    CommentActivity.this.commentValue = commentValue;
                    CommentActivity.this.refreshCommentTextView();
                });
        editTextDialog.show(this);
    }

    private String getInitialComment() {
        return getIntent().getExtras().getString(INITIAL_COMMENT_TEXT, "");
    }

    private String getProductName() {
        return getIntent().getExtras().getString(PRODUCT_NAME, "");
    }

    /**
     * The QUANTITY extra must be a BigDecimal, since the plus and minus handlers call add and
     * subtract on the value returned here.
     */
    private BigDecimal getQuantityAmount() {
        return (BigDecimal) getIntent().getSerializableExtra(QUANTITY);
    }

    private List<Comment> getCatalogProductComments() {
        return getCatalogEntryComments(CATALOG_PRODUCT_COMMENTS);
    }

    private List<Comment> getCatalogComments() {
        return getCatalogEntryComments(CATALOG_COMMENTS);
    }

    /**
     * Pieces are not trimmed, only tested for blankness, so "hot, ,no salt" yields "hot" and "no
     * salt" while "a, b" yields "a" and " b"; a missing key gives "", whose single blank piece
     * leaves the list empty.
     */
    private List<Comment> getCatalogEntryComments(String bundleKey) {
        List<Comment> result = new ArrayList<>();

        String commaSeparatedComments = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            commaSeparatedComments = extras.getString(bundleKey, "");
        }

        for (String comment : commaSeparatedComments.split(",")) {
            if (comment.trim().length() > 0) {
                // Id -1L marks entries built from the intent rather than loaded from
                // commentEntityManager.
                result.add(new Comment(-1L, comment));
            }
        }

        return result;
    }

    /**
     * No lower bound is applied, so a quantity of 1 steps to 0 and then to -1.
     */
    public void decreaseQuantity(View v) {
        quantityAmount = quantityAmount.subtract(BigDecimal.ONE);
        updateQuantityView();
    }

    public void increaseQuantity(View v) {
        quantityAmount = quantityAmount.add(BigDecimal.ONE);
        updateQuantityView();
    }
}
