/*
 * Presents a registration form whose visible fields come from the control session's Register:
 * read-only teacher, room and lesson labels, and editable forename, surname, class, student id and
 * two custom inputs. createContentView caps each input at 80 characters, prefills the names from
 * the student's name on first creation, and applies the register's field set. The register button
 * checks every visible input, sends the visible values (null for hidden ones) to the register,
 * updates the student's name and finishes the activity. registerListener is attached while the
 * fragment is resumed, so register updates re-apply the field set and a close ends the screen;
 * onPause detaches it.
 */
package com.zalmetix.school.student.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.decatur.object.Register;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.view.LabeledEditText;
import com.zalmetix.library.view.LabeledTextView;
import com.zalmetix.school.student.service.NativeService;

public class RegistrationFragment extends SessionContentFragment {

	private LabeledTextView teacherField, roomField, lessonField;
	private LabeledEditText forenameField, surnameField, classField,
			studentIdField, customOneField, customTwoField;
	private TextView customOneLabel, customTwoLabel;

	@Override
	protected View createContentView(LayoutInflater inflater,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_registration, null);

		teacherField = (LabeledTextView) view
				.findViewById(R.id.teacherNameContainer);
		roomField = (LabeledTextView) view.findViewById(R.id.roomContainer);
		lessonField = (LabeledTextView) view.findViewById(R.id.lessonContainer);

		forenameField = (LabeledEditText) view
				.findViewById(R.id.forenameContainer);
		surnameField = (LabeledEditText) view
				.findViewById(R.id.surnameContainer);
		classField = (LabeledEditText) view.findViewById(R.id.classContainer);
		studentIdField = (LabeledEditText) view
				.findViewById(R.id.studentidContainer);

		customOneField = (LabeledEditText) view
				.findViewById(R.id.customOneContainer);
		customTwoField = (LabeledEditText) view
				.findViewById(R.id.customTwoContainer);

		customOneLabel = customOneField.getLabel();
		customTwoLabel = customTwoField.getLabel();

		// One filter array is shared by all six inputs. LengthFilter truncates typed or pasted
		// text beyond 80 characters.
		InputFilter[] filterArray = new InputFilter[1];

		filterArray[0] = new InputFilter.LengthFilter(80);

		forenameField.getEditText().setFilters(filterArray);
		surnameField.getEditText().setFilters(filterArray);
		classField.getEditText().setFilters(filterArray);
		studentIdField.getEditText().setFilters(filterArray);
		customOneField.getEditText().setFilters(filterArray);
		customTwoField.getEditText().setFilters(filterArray);

		// All three checks must pass before the register is read. Otherwise every field keeps its
		// layout default, and onResume finishes the activity when there is no register.
		if (NativeService.getInstance() != null &&
				NativeService.getControlSession() != null && 
				NativeService.getControlSession().getRegister() != null) {
			// savedInstanceState is null only on first creation, so text restored after recreation
			// is not overwritten by the stored name.
			if (savedInstanceState == null) {
				fillNameFromUser();
			}
			showRegisterFields(NativeService.getControlSession().getRegister());
			showCustomFields(NativeService.getControlSession().getRegister());
		}

		return view;
	}

	/**
	 * Splits at the first space. For example, "Ann Marie Lee" gives forename "Ann" and surname
	 * "Marie Lee", while "Ann" goes wholly into the forename and leaves the surname untouched.
	 */
	private void fillNameFromUser() {

		String name = NativeService.getInstance().getStudent().getName();
		if (!name.contains(" ")) {
			forenameField.setText(name);
		} else {
			forenameField.setText(name.substring(0, name.indexOf(" ")));
			surnameField.setText(name.substring(name.indexOf(" ") + 1));
		}
	}

	/**
	 * A null custom label hides that input. Otherwise the register's text becomes the input's
	 * label.
	 */
	private void showCustomFields(Register register) {

		if (register.getCustomOne() != null) {
			customOneField.setVisibility(View.VISIBLE);
			customOneLabel.setText(register.getCustomOne());
		} else {
			customOneField.setVisibility(View.GONE);
		}

		if (register.getCustomTwo() != null) {
			customTwoField.setVisibility(View.VISIBLE);
			customTwoLabel.setText(register.getCustomTwo());
		} else {
			customTwoField.setVisibility(View.GONE);
		}

	}

	/**
	 * The ifs fill the text, and the lines after them set visibility for both outcomes. A value
	 * that becomes null on a later update therefore hides its label instead of leaving stale text
	 * showing. Editable inputs are shown according to the register's use flags.
	 */
	public void showRegisterFields(Register register) {
		if (register.getTeacher() != null) {
			teacherField.setVisibility(View.VISIBLE);
			teacherField.setText(register.getTeacher());
		}

		if (register.getRoom() != null) {
			roomField.setVisibility(View.VISIBLE);
			roomField.setText(register.getRoom());
		}

		if (register.getLesson() != null) {
			lessonField.setVisibility(View.VISIBLE);
			lessonField.setText(register.getLesson());
		}

		teacherField.setVisibility((register.getTeacher() == null ? View.GONE
				: View.VISIBLE));
		roomField.setVisibility((register.getRoom() == null ? View.GONE
				: View.VISIBLE));
		lessonField.setVisibility((register.getLesson() == null ? View.GONE
				: View.VISIBLE));

		forenameField.setVisibility((register.useForename() ? View.VISIBLE
				: View.GONE));
		surnameField.setVisibility((register.useSurname() ? View.VISIBLE
				: View.GONE));
		classField
				.setVisibility((register.useClass() ? View.VISIBLE : View.GONE));
		studentIdField
				.setVisibility((register.useStudentId() ? View.VISIBLE
						: View.GONE));

	}

	@Override
	protected void populateActionBar(ActionBar actionBar) {
		super.populateActionBar(actionBar);

		actionBar.addRightItem(new ActionBarButton(R.drawable.ic_menu_login,
				R.string.register, new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								// All six checks run instead of stopping at the first failure, so
								// every blank visible input shows its error at once. Hidden or
								// filled inputs have their error cleared. Only an exactly empty
								// string counts as blank, so "  " passes.
								boolean canSubmit = true;

								if (forenameField.getVisibility() == View.VISIBLE
										&& forenameField.getText().toString()
												.equals("")) {
									forenameField
											.setError(getString(R.string.fieldCannotBeBlank));
									canSubmit = false;
								} else {
									forenameField.clearError();
								}

								if (surnameField.getVisibility() == View.VISIBLE
										&& surnameField.getText().toString()
												.equals("")) {
									surnameField
											.setError(getString(R.string.fieldCannotBeBlank));
									canSubmit = false;
								} else {
									surnameField.clearError();
								}

								if (classField.getVisibility() == View.VISIBLE
										&& classField.getText().toString()
												.equals("")) {
									classField
											.setError(getString(R.string.fieldCannotBeBlank));
									canSubmit = false;
								} else {
									classField.clearError();
								}

								if (studentIdField.getVisibility() == View.VISIBLE
										&& studentIdField.getText().toString()
												.equals("")) {
									studentIdField
											.setError(getString(R.string.fieldCannotBeBlank));
									canSubmit = false;
								} else {
									studentIdField.clearError();
								}

								if (customOneField.getVisibility() == View.VISIBLE
										&& customOneField.getText().toString()
												.equals("")) {
									customOneField
											.setError(getString(R.string.fieldCannotBeBlank));
									canSubmit = false;
								} else {
									customOneField.clearError();
								}

								if (customTwoField.getVisibility() == View.VISIBLE
										&& customTwoField.getText().toString()
												.equals("")) {
									customTwoField
											.setError(getString(R.string.fieldCannotBeBlank));
									canSubmit = false;
								} else {
									customTwoField.clearError();
								}

								if (canSubmit) {
									try {
										// Hidden inputs are sent as null. If the register is null
										// or the session is unavailable, nothing is sent, but the
										// name update and finish below still run.
										if (getSession().getRegister() != null) {
											getSession().getRegister()
											.setAnswers(forenameField.getVisibility() == View.VISIBLE ? forenameField
																			.getText().toString()
																	: null,
											surnameField.getVisibility() == View.VISIBLE ? surnameField
																			.getText().toString()
																	: null,
											classField.getVisibility() == View.VISIBLE ? classField
																			.getText().toString()
																	: null,
											studentIdField.getVisibility() == View.VISIBLE ? studentIdField
																			.getText().toString()
																	: null,
											customOneField.getVisibility() == View.VISIBLE ? customOneField
																			.getText().toString()
																	: null,
											customTwoField.getVisibility() == View.VISIBLE ? customTwoField
																			.getText().toString()
																	: null);
										}
									} catch (SessionUnavailableException e) {
										Log.e(e);
									}

									// With both visible, "Ann" and "Lee" become "Ann Lee". With
									// one visible, only that text is used. With neither visible,
									// the student's name is left unchanged.
									if (forenameField.getVisibility() == View.VISIBLE
											&& surnameField.getVisibility() == View.VISIBLE) {
										NativeService
												.getInstance()
												.getStudent()
												.setName(
														forenameField.getText()
																+ " "
																+ surnameField
																		.getText());
									} else if (forenameField.getVisibility() == View.VISIBLE) {
										NativeService
												.getInstance()
												.getStudent()
												.setName(
														forenameField.getText()
																.toString());
									} else if (surnameField.getVisibility() == View.VISIBLE) {
										NativeService
												.getInstance()
												.getStudent()
												.setName(
														surnameField.getText()
																.toString());
									}

									// Reached only when canSubmit held, so a failed check keeps
									// the form open with its errors shown.
									getActivity().finish();
								}
							}
						});
					}
				}));

		actionBar.setTitle(getString(R.string.studentRegistration));
	}
	
	/**
	 * onUpdated ignores fieldBit and re-applies the whole field set from the session's current
	 * register.
	 */
	private ControlSession.SurveyListenable registerListener = new ControlSession.SurveyListenable() {
		
		@Override
		public void onUpdated(int fieldBit) {
			try {
				showRegisterFields(getSession().getRegister());
				showCustomFields(getSession().getRegister());
			} catch (SessionUnavailableException e) {
				Log.e(e);
			}
		}
		
		@Override
		public void onClose() {
			// onBack runs before the activity finishes.
			onBack();
			getActivity().finish();
		}
	};

	/**
	 * Detaching here pairs with the attach in onResume. Any failure is swallowed because there is
	 * nothing to detach from.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		try {
			getSession().setRegisterListener(null);
		} catch (Exception e) {
			// the session may already be gone
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// The activity finishes when not connected, when hasControlSession() is false, or when
			// there is no register. The listener is then never set.
			if (!isConnected() || !hasControlSession()
					|| getSession().getRegister() == null) {
				Log.e("RegistrationFragment", "Control not connected");
				getActivity().finish();
				return;
			}
			
			// Attached only after all three checks pass, so a finishing activity never receives
			// register callbacks.
			getSession().setRegisterListener(registerListener);
		} catch (SessionUnavailableException e) {
			Log.e(e);
		}
	}

}
