/*
 * Shows a feedback e-mail form. The subject is prefilled with the app name and the star rating
 * from the "stars" extra, and the entered address, subject and body go to an e-mail client
 * chooser. Sending is refused with a toast while the body is empty.
 */
package com.ralrozo.popup_alerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrozo.tappedgeo.R;

public class SendEmailActivity extends Activity {

	// UI references
	private Button sendButton;
	private EditText toField;
	private EditText subjectField;
	private EditText messageField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present, because contentEquals below is called on it and a null would
		// throw.
		String stars = getIntent().getStringExtra("stars");

		setContentView(R.layout.email_layout);
		// Get the defined values
		String name = getResources().getString(R.string.app_name);

		StringBuilder sb;
		// Only exactly "1" takes the singular form: "1" gives "Name: Rated 1 Star", and "4" gives
		// "Name: Rated 4 Stars".
		if (stars.contentEquals("1")) {
			sb = new StringBuilder(name).append(": Rated ").append(stars).append(" Star");

		} else {
			sb = new StringBuilder(name).append(": Rated ").append(stars).append(" Stars");
		}

		// Find fields
		sendButton = (Button) findViewById(R.id.buttonSend);
		toField = (EditText) findViewById(R.id.editTextTo);
		subjectField = (EditText) findViewById(R.id.editTextSubject);
		messageField = (EditText) findViewById(R.id.editTextMessage);

		// Set default values
		subjectField.setText(sb.toString());

		// Set up click listener
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String emailAddress = toField.getText().toString();
				String emailSubject = subjectField.getText().toString();
				String emailBody = messageField.getText().toString();


				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				// EXTRA_EMAIL expects a String array. It holds the single typed address, which may
				// be empty.
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress });
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
				// The message/rfc822 type restricts the chooser to apps that handle e-mail.
				intent.setType("message/rfc822");

				// Only the body is checked; an empty address or subject is still sent to the
				// chooser.
				if (emailBody.isEmpty()) {
					Toast.makeText(getBaseContext(), "Please provide your feedback", Toast.LENGTH_SHORT).show();
				} else {
					try {
						startActivity(Intent.createChooser(intent, "Choose an Email client :"));
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getBaseContext(), "Error Occurred", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
