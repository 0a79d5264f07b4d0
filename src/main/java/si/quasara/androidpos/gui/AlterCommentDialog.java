/*
 * Factory-built dialog fragment that stores the given comment in its arguments bundle; building
 * the view is left entirely to the base fragment's behaviour.
 */
package si.quasara.androidpos.gui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AlterCommentDialog extends DialogFragment {

	/**
	 * The comment goes into the arguments bundle under the key "comment", which the framework
	 * keeps when it recreates the fragment.
	 */
	static AlterCommentDialog newInstance(String comment) {
		AlterCommentDialog d = new AlterCommentDialog();
		Bundle arguments = new Bundle();
		arguments.putString("comment", comment);
		d.setArguments(arguments);
		return d;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
