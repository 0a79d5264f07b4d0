/*
 * Predefined comment text shown as a grid item with a fixed light-grey colour, a constant "[abc]"
 * bottom label and an always-active state. Comments sort by their text.
 */
package si.quasara.androidpos.data;

import android.content.Context;
import android.graphics.Color;

import java.text.Collator;

import si.quasara.android.commons.data.Entity;
import si.quasara.android.commons.gui.GridItem;

public class Comment extends Entity implements Comparable<Comment>, GridItem {

	private String commentText;
	
	public Comment(long id, String commentText) {
		super(id);
		this.commentText = commentText;
	}
	
	public String getCommentText() {
		return commentText;
	}

	@Override
	public int compareTo(Comment another) {
		// Collator.getInstance() uses the default locale's rules, so the order follows language
		// conventions rather than raw character codes.
		return Collator.getInstance().compare(getCommentText(), another.getCommentText());
	}

	@Override
	public String getMainText() {
		return getCommentText();
	}

	@Override
	public String getBottomText(Context context) {
		return "[abc]";
	}

	@Override
	public int getDisplayColorRgb() {
		return Color.LTGRAY;
	}

	@Override
	public boolean isActive() {
		return true;
	}
	
}
