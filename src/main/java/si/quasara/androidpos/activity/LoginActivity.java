/*
 * Runs the login screen: it fills a spinner with the sorted users from transient storage and
 * checks the chosen user and typed password through an asynchronous AuthenticateTask.
 * `authenticate` runs the check only when both values are present. On success the spinner's
 * selected user becomes the application's signed-in user, and the activity finishes with RESULT_OK
 * for the activity that started it for a result. On failure a toast is shown and the screen stays
 * open.
 */
package si.quasara.androidpos.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.User;
import si.quasara.androidpos.data.db.TransientStorageManager;
import si.quasara.androidpos.task.AuthenticateTask;
import si.quasara.androidpos.task.csv.CsvResponse;
import si.quasara.androidpos.task.csv.CsvTaskCallback;

public class LoginActivity extends Activity {

	/**
	 * Read from the application singleton when the activity object is constructed, so
	 * PosApplication must already have its instance set.
	 */
	private final TransientStorageManager transientStorageManager = PosApplication.getInstance().getTransientStorageManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitle(R.string.loginPlease);
		setRequestedOrientation(PosApplication.getInstance().getDesiredOrientation());
		populateUserSpinner();
		// Focus goes to the password field so the soft keyboard requested below types into it.
		findViewById(R.id.password).requestFocus();
		// show the soft keyboard when the activity opens
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}


	private void populateUserSpinner() {
		List<User> users = transientStorageManager.getUserEntityManager().findAll();
		// Sorts the fetched list in place by User's natural ordering, which is the order the
		// spinner then shows.
		Collections.sort(users);
		ArrayAdapter<User> usersAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, users);
		getUserSpinner().setAdapter(usersAdapter);
	}

	private Spinner getUserSpinner() {
		return findViewById(R.id.userSpinner);
	}

	private String getUsername() {
		// getSelectedItem is null when the spinner has no users, which makes the username null and
		// fails the check in authenticate.
		User selectedUser = (User) getUserSpinner().getSelectedItem();
		return selectedUser == null ? null : selectedUser.getUsername();
	}

	private EditText getPasswordEditText() {
		return findViewById(R.id.password);
	}

	private String getPassword() {
		return getPasswordEditText().getText().toString();
	}

	public void authenticate(View view) {
		String username = getUsername();
		String password = getPassword();
		// An empty password gets the same usernameIsMandatory toast as a missing user.
		if (username != null && username.length() != 0 && password.length() != 0) {
			new AuthenticateTask(this, username, password, new CsvTaskCallback() {
				@Override
				public void onTaskComplete(CsvResponse response) {
					if (AuthenticateTask.isAuthenticated(response)) {
						Intent intent = new Intent();
						// The result is set before finish so the caller's onActivityResult sees
						// RESULT_OK under whichever request code it used.
						setResult(RESULT_OK, intent);
						// The user is read from the spinner again when the task completes, not
						// taken from the username captured when it started.
						PosApplication.getInstance().setSignedInUser((User) getUserSpinner().getSelectedItem());
						finish();

					} else {
						Toast.makeText(LoginActivity.this, R.string.invalidPassword, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onTaskFailed(CsvResponse response) {
					// A task failure, as opposed to a rejected password, shows the response's own
					// error message.
					Toast.makeText(LoginActivity.this, response.getErrorMessage(), Toast.LENGTH_LONG).show();
				}
			}).execute();
		} else {
			Toast.makeText(this, R.string.usernameIsMandatory, Toast.LENGTH_LONG).show();
		}
	}
}
