/*
 * Builds a feedback form entirely in code as a vertical layout. A scrolling area holds a title
 * with the app version, an email field, a category spinner, a multi-line feedback field and a
 * device-details checkbox. Below it sits a fixed bar with Cancel and Send buttons. All three
 * constructors call init, which adds the views in order and gives each one an id from the shared
 * idCounter plus a string tag. The static create helpers build single widgets with full-width
 * layout params, and the view attaches no listeners and reads no input itself.
 */
package com.obvimex.view;

import sdk.common.PrefsHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

public class VesselView extends LinearLayout {
	Context context;
	final int defaultSpacing = 5;
	float textSize = 16f;
	/**
	 * Incremented before each use, so ids run upward from Integer.MIN_VALUE + 1 and stay negative
	 * and distinct within one instance. The title gets MIN_VALUE + 1, divider1 + 2, email + 3 and
	 * so on up to cancel at + 10, with + 8 consumed but assigned to no view before the button bar.
	 */
	int idCounter = Integer.MIN_VALUE;
	
	/**
	 * Fixed English labels and hints used by init; categoryOptions feeds the spinner in the listed
	 * order, so position 0 is "Feedback".
	 */
	String titleText = "Submit Feedback";
	String emailReplyNote = "Email to reply you.";
	String emailHint = "Email (Optional)";
	String categoryLabel = "Category";
	String[] categoryOptions = new String[] {"Feedback","Feature request","Report a bug",
			"Other"};
	String defaultCategory = "Feedback";
	String feedbackHint = "Write feedback here..";
	String additionalInfoLabel = "Additional Info";
	String deviceDetailsText = "Include Device Details with us,to better diagnosis of the problem.";
	String sendLabel = "Send";
	String cancelLabel = "Cancel";
	String poweredByText = "Powered by Examplesoft,Inc";
			


	/**
	 * Chooses MATCH_PARENT on API 8 (Froyo) and later and FILL_PARENT before; both constants hold
	 * -1, so layout params get the same value either way.
	 */
	public static int getMatchParent() {
		int matchParent = LayoutParams.FILL_PARENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			matchParent = LayoutParams.MATCH_PARENT;
		}
		return matchParent;
	}

	public VesselView(Context context) {
		super(context);
		init(context);
	}

	public VesselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public VesselView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Must run once per instance because it adds children to this layout; the order of the addView
	 * calls fixes the top-to-bottom order on screen.
	 */
	private void init(Context context) {
		this.context = context;
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
				getMatchParent(), getMatchParent());
		LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Horizontal padding of twice defaultSpacing, i.e. 10 px on each side and none at the top
		// or bottom.
		this.setPadding(defaultSpacing * 2, 0, defaultSpacing * 2, 0);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(wrapContentParams);
		// Alpha BB makes the black background partly see-through.
		this.setBackgroundColor(Color.parseColor("#BB000000"));

		ScrollView sv = new ScrollView(context);

		// Weight 8 against the button bar's default weight of 0 lets the scroll area take the
		// leftover height while the buttons keep their natural height.
		mainLayoutParams.weight = 8f;

		sv.setLayoutParams(mainLayoutParams);
		// Tags give each part of the form a string key next to its numeric id, so views can be
		// found by tag as well.
		this.setTag("zubhium_parent");

		LinearLayout formLayout = new LinearLayout(context);
		formLayout.setLayoutParams(new LinearLayout.LayoutParams(
				getMatchParent(), LayoutParams.WRAP_CONTENT));
		formLayout.setOrientation(LinearLayout.VERTICAL);

		// With an app version of "1.2" this yields "Submit Feedback (v1.2 )".
		String title = titleText + " (v"
				+ PrefsHelper.getAppVersion(context) + " )";
		TextView formTitle = new TextView(context);
		formTitle.setPadding(defaultSpacing, defaultSpacing, defaultSpacing,
				defaultSpacing);
		formTitle.setGravity(Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		formTitle.setTextColor(Color.WHITE);
		formTitle.setLayoutParams(createFullWidthParams());
		formTitle.setId(++idCounter);
		formTitle.setText(title);
		formTitle.setTag("form_title");
		formTitle.setTextSize(textSize);
		formTitle.setTypeface(Typeface.DEFAULT_BOLD);
		// The later call wins, so the title is drawn at 18; single-line with an end ellipsis keeps
		// a long title to one row.
		formTitle.setTextSize(textSize + 2);
		formTitle.setEllipsize(TextUtils.TruncateAt.END);
		formTitle.setSingleLine();
		formLayout.addView(formTitle);

		formLayout.addView(createDivider(context, ++idCounter, "divider1"));

		EditText email = createEditText(context, ++idCounter, "zubhium_email",
				1, emailHint);
		// The email input type switches the soft keyboard to address entry; the field is one line
		// high.
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		formLayout.addView(email);

		Spinner spinner = new Spinner(context);
		spinner.setLayoutParams(createFullWidthParams());
		spinner.setId(++idCounter);
		spinner.setTag("zubhium_feedback_category");

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_spinner_item, categoryOptions);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setBackgroundColor(Color.LTGRAY);

		spinner.setSelection(0);
		spinner.setAdapter(spinnerArrayAdapter);
		formLayout.addView(spinner);

		// Five lines for both setLines and setMaxLines gives the feedback box a fixed five-line
		// height.
		EditText feedback = createEditText(context, ++idCounter,
				"zubhium_feedback", 5, feedbackHint);
		formLayout.addView(feedback);

		formLayout.addView(createDivider(context, ++idCounter, "divider2"));

		// The checkbox starts checked, so device details are included unless the user unticks it.
		CheckBox checkbox = createCheckBox(context, ++idCounter,
				"zubhium_addinfo_checkbox", deviceDetailsText);
		formLayout.addView(checkbox);

		sv.addView(formLayout);
		this.addView(sv);

		// form buttons
		++idCounter;
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setLayoutParams(createFullWidthParams());
		buttonLayout.setPadding(0, defaultSpacing, 0, defaultSpacing);
		buttonLayout.setBackgroundResource(android.R.color.darker_gray);

		// buttonLayout keeps the default horizontal orientation and each button has weight 1, so
		// they split the width equally; Cancel is added first and sits on the left.
		Button sendButton = createButton(context, ++idCounter, "zubhium_send",
				sendLabel);
		Button cancelButton = createButton(context, ++idCounter,
				"zubhium_cancel", cancelLabel);

		buttonLayout.addView(cancelButton);
		buttonLayout.addView(sendButton);
		this.addView(buttonLayout);

	}

	private static Button createButton(Context context, int id, String tag,
			String value) {
		Button button = new Button(context);
		LayoutParams params = createFullWidthParams();
		button.setLayoutParams(params);
		button.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setMaxLines(2);
		button.setId(id);
		button.setText(value);
		button.setTag(tag);
		// Setting weight after setLayoutParams still takes effect because the button holds this
		// same params object.
		params.weight = 1;
		return button;
	}

	private static EditText createEditText(Context context, int id, String tag,
			int lines, String placeholder) {
		EditText editText = new EditText(context);
		editText.setLayoutParams(createFullWidthParams());
		editText.setEms(10);
		editText.setId(id);
		editText.setTag(tag);
		// Matching lines and maxLines fixes the field height at exactly that many lines.
		editText.setLines(lines);
		editText.setMaxLines(lines);
		editText.setTextColor(Color.WHITE);
		editText.setHint(placeholder);
		return editText;
	}

	/**
	 * A full-width rule 2 px tall with 5 px margins above and below, filled with a fixed blue.
	 */
	private static View createDivider(Context context, int id, String tag) {
		View v = new View(context);
		LayoutParams params = new LinearLayout.LayoutParams(getMatchParent(), 2);
		params.setMargins(0, 5, 0, 5);
		v.setLayoutParams(params);
		v.setId(id);
		v.setTag(tag);
		v.setBackgroundColor(Color.parseColor("#33B5E5"));
		return v;
	}

	private static CheckBox createCheckBox(Context context, int id, String tag,
			String text) {
		CheckBox checkBox = new CheckBox(context);
		checkBox.setLayoutParams(createFullWidthParams());
		checkBox.setId(id);
		checkBox.setTag(tag);
		checkBox.setText(text);
		checkBox.setTextColor(Color.WHITE);
		checkBox.setChecked(true);
		return checkBox;
	}

	/**
	 * Width fills the parent and height wraps the content; used by the title, spinner, button bar
	 * and every helper except createDivider.
	 */
	private static LinearLayout.LayoutParams createFullWidthParams() {
		return new LinearLayout.LayoutParams(
				getMatchParent(), LayoutParams.WRAP_CONTENT);
	}

}
