/*
 * Hosts several password screens in one activity: sign up, sign in, reset password, reset security
 * question, delete and recreate the account, and forgot password, chosen by screenType. onCreate
 * reads the type (forcing sign-up when no account exists), lets configScreen set fields and texts
 * for it, and loads the stored hash from the Info table. The Done button dispatches on screenType
 * to LoginHandler and, on success, sets RESULT_OK and finishes. The security-question flow swaps
 * SecurityQuestionView in for the field container, and its callbacks change screenType and call
 * configScreen again. Password changes run on a background thread and finish through MainThread on
 * the UI thread.
 */
package com.cyterix.allinone.base.login;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cyterix.allinone.base.crypt.Crypto;
import com.cyterix.allinone.base.customviews.CustomDialog;
import com.cyterix.allinone.base.customviews.CustomDialogListener;
import com.cyterix.allinone.base.customviews.MButton;
import com.cyterix.allinone.base.customviews.MTextView;
import com.cyterix.allinone.base.main.NonSecureBaseActivity;
import com.cyterix.allinone.base.utils.HardWareUtils;
import com.cyterix.allinone.base.utils.MainThread;
import com.cyterix.allinone.base.utils.StringUtils;
import com.cyterix.allinonebase.R;

import java.util.ArrayList;

public class ActivityLogin extends NonSecureBaseActivity {
	public static final String EXTRA_SCREEN_TYPE = "login.screen.type";
	/**
	 * Static flag set true in onCreate and onResume and false in onPause, so other code can read
	 * whether this screen is in front.
	 */
	public static boolean IS_ACTIVITY_VISIBLE = false;

	/**
	 * Screen kinds held in screenType. SCREEN_SIGN_UP is the default when the intent carries none.
	 */
	public static final int SCREEN_SIGN_UP = 1;
	public static final int SCREEN_SIGN_IN = 2;
	public static final int SCREEN_RESET_PASSWORD = 3;
	public static final int SCREEN_RESET_SECURITY_QUESTION = 4;
	public static final int SCREEN_DELETE_CREATE_NEW_ACC = 5;
	public static final int SCREEN_FORGOT_PASSWORD = 6;

	/**
	 * Applies to new passwords and to the old-password field; for example, "abcd" (4 characters)
	 * is rejected and "abcde" passes.
	 */
	private static final int MIN_PASSWORD_LENGTH = 5;

	private static final String alpha = "#bb";
	private int screenType;
	private View loginFieldContainer;
	private EditText loginPassword;
	private EditText loginConfirmPassword;
	private EditText loginOldPassword;
	/**
	 * Stays null when the Info table has no row; the sign-in branch of onBtnDoneClick then does
	 * nothing.
	 */
	private String storedHash = null;
	private ArrayList<LoginBGData> arrLoginData = new ArrayList<LoginBGData>();
	private int defaultTopContentBG = Color.parseColor("#0072c6");
	private MTextView tvLoginTitle;
	private MButton btnLoginDone;
	private SecurityQuestionView securityQuestionView;
	private View forgotPassword;

	/**
	 * Index whose colour the page-change animation starts from; it is updated after each animation
	 * starts.
	 */
	private int prevSelectedPageIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already true while the base class sets up.
		IS_ACTIVITY_VISIBLE = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		init();
		// configScreen needs the views looked up in init, so init must run first.
		configScreen();
		readStoredHash();
		setAdapter();
	}

	private void init() {
		screenType = getIntent().getIntExtra(EXTRA_SCREEN_TYPE, SCREEN_SIGN_UP);
		// Any requested screen is overridden with sign-up while no account exists.
		if (!LoginHandler.isAccountCreated(mContext)) {
			screenType = SCREEN_SIGN_UP;
		}

		tvLoginTitle = (MTextView) findViewById(R.id.tvLoginMainType);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		loginOldPassword = (EditText) findViewById(R.id.loginOldPassword);
		loginConfirmPassword = (EditText) findViewById(R.id.loginConfirmPassword);
		btnLoginDone = (MButton) findViewById(R.id.btnLoginDone);
		loginFieldContainer = findViewById(R.id.loginFieldContainer);
		securityQuestionView = (SecurityQuestionView) findViewById(R.id.securityQuestionView);
		forgotPassword = findViewById(R.id.forgotPassword);

		btnLoginDone.setOnClickListener(onBtnDoneClick);
		forgotPassword.setOnClickListener(onForgotPasswordClick);
	}

	private void readStoredHash() {
		// Only the first row's hash column is read; the cursor is closed whether or not a row was
		// found.
		Cursor cursor = executeQuery("select hash from Info");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				storedHash = cursor.getString(cursor.getColumnIndex("hash"));
			}
			cursor.close();
		}
	}

	/**
	 * Only applies the default colour to the top section; no pager is bound here.
	 */
	private void setAdapter() {
		loginFieldContainer.setBackgroundColor(defaultTopContentBG);
	}

	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int pos) {

			// Both indices must exist in arrLoginData, since the animation runs from the old
			// page's colour to the new page's.
			int fromColor = arrLoginData.get(prevSelectedPageIndex).getTopSectionBGColor();
			int toColor = arrLoginData.get(pos).getTopSectionBGColor();

			ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(loginFieldContainer, "backgroundColor",
					new ArgbEvaluator(), fromColor, toColor);
			backgroundColorAnimator.setDuration(300);
			backgroundColorAnimator.start();

			prevSelectedPageIndex = pos;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private View.OnClickListener onForgotPasswordClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With a question set, the question view is shown in forgot-password mode; otherwise a
			// dialog offers to reset instead.
			boolean isSecurityQuestionSet = LoginHandler.isSecurityQuestionSet(mContext);
			if (isSecurityQuestionSet) {
				showSecurityQuestion(SecurityQuestionView.SCREEN_FORGOT_PASSWORD);
			} else {
				String text = getString(R.string.security_question_not_set);
				String[] arrBtns = { getString(R.string.cancel), getString(R.string.ok) };
				CustomDialog dialog = new CustomDialog(ActivityLogin.this, "", text, arrBtns, -1, dialogListener);
				dialog.show();
			}
		}
	};

	private CustomDialogListener dialogListener = new CustomDialogListener() {

		@Override
		public void onCancelled() {
		}

		@Override
		public boolean onButtonClick(int position) {
			// Position 1 is the second entry of arrBtns, the OK button, and it leads to a second
			// warning dialog before anything is deleted.
			if (position == 1) {
				String text = getString(R.string.security_question_reset_create);
				String[] arrBtns = { getString(R.string.cancel), getString(R.string.ok) };
				CustomDialog dialog = new CustomDialog(ActivityLogin.this, getString(R.string.continue_str), text,
						arrBtns, R.drawable.warning, confirmDeleteListener);
				dialog.show();
			}
			return false;
		}
	};

	private CustomDialogListener confirmDeleteListener = new CustomDialogListener() {

		@Override
		public void onCancelled() {
		}

		@Override
		public boolean onButtonClick(int position) {
			// After OK, the account is deleted and the screen switches to the create-new-account
			// form, so the next Done runs deleteAndCreateNewAcc.
			if (position == 1) {
				screenType = SCREEN_DELETE_CREATE_NEW_ACC;
				LoginHandler.deleteAccount(mContext);
				configScreen();
			}
			return false;
		}
	};

	private void showSecurityQuestion(int screenType) {
		securityQuestionView.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the field container's space in the layout while the
		// question is shown.
		loginFieldContainer.setVisibility(View.INVISIBLE);
		securityQuestionView.showSecurityQuestion(screenType, securityQuestionListener);
	}

	/**
	 * Returns true only when the question view was on screen and has just been hidden;
	 * onBackPressed relies on this.
	 */
	private boolean hideSecurityQuestion() {
		boolean result = false;
		if (securityQuestionView.isShown()) {
			securityQuestionView.setVisibility(View.GONE);
			result = true;
		}
		return result;
	}

	private SecurityQuestionView.SecurityQuestionListener securityQuestionListener = new SecurityQuestionView.SecurityQuestionListener() {

		@Override
		public void onQuestionSet(boolean isReset) {
			// Setting or re-setting the question ends the whole flow as a success.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onQuestionAnswered() {
			// A correct answer leads to the forgot-password form, where the new password is typed
			// twice.
			screenType = SCREEN_FORGOT_PASSWORD;
			configScreen();
		}

		@Override
		public void onSecurityQuestionBackPress() {

			// If the screen is set using forgot password, then back should go to login
			if (screenType == SCREEN_FORGOT_PASSWORD) {
				screenType = SCREEN_SIGN_IN;
				configScreen();
			} else {
				// After sign-up the user is signed in, so skipping the questions still succeeds.
				if (LoginHandler.isLoggedIn(mContext)) {
					setResult(RESULT_OK);
				}
				finish();
			}
		}
	};

	private View.OnClickListener onBtnDoneClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean success = false;
			// Sign-in and reset-question both verify the password against storedHash; without a
			// stored hash neither branch runs.
			if ((screenType == SCREEN_SIGN_IN || screenType == SCREEN_RESET_SECURITY_QUESTION)
					&& storedHash != null) {
				success = checkSignIn();
				if (success) {
					HardWareUtils.hideKeyBoard(loginPassword);
					// For reset-question, a verified password opens the re-set form if a question
					// exists, otherwise the set form; this branch returns before finishing.
					if (screenType == SCREEN_RESET_SECURITY_QUESTION) {
						showSecurityQuestion(LoginHandler.isSecurityQuestionSet(mContext) ? SecurityQuestionView.SCREEN_RE_SET_QUESTION : SecurityQuestionView.SCREEN_SET_QUESTION);
						return;
					}
				} else {
					showToast(R.string.login_err_invalid_password);
				}
			} else if (screenType == SCREEN_SIGN_UP) {
				success = checkSignUp();
			} else if (screenType == SCREEN_RESET_PASSWORD) {
				// These three screens handle their own result and finish, so they return before
				// the shared success block.
				resetPassword();
				return;
			} else if (screenType == SCREEN_DELETE_CREATE_NEW_ACC) {
				deleteAndCreateNewAcc();
				return;
			} else if (screenType == SCREEN_FORGOT_PASSWORD) {
				onForgotPasswordDone();
				return;
			}

			if (success) {
				// Right after sign-up, the question is offered only if it has never been shown and
				// is not set; otherwise sign-up finishes at once.
				if (screenType == SCREEN_SIGN_UP
						&& !SecurityQuestionView.isSecurityQuestionShown(mContext)
						&& !LoginHandler.isSecurityQuestionSet(mContext)) {
					showSecurityQuestion(SecurityQuestionView.SCREEN_SET_QUESTION);
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	};

	private boolean checkSignIn() {
		String passwordEntered = loginPassword.getText().toString();
		return LoginHandler.login(this, storedHash, passwordEntered);
	}

	private boolean checkSignUp() {
		boolean result = false;
		if (checkSignUpValidation()) {

			try {
				String password = loginPassword.getText().toString();
				// A failure thrown by register is logged and treated as not registered.
				result = LoginHandler.register(this, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private boolean checkSignUpValidation() {
		boolean result = false;
		// Shared by sign-up, forgot password, reset and recreate. The length is checked first,
		// then the match. For example, "abcde" against "abcdx" flags both fields as a mismatch,
		// while "abc" only gets the length error, with 5 filled into the message.
		String password = loginPassword.getText().toString();
		String confirmPw = loginConfirmPassword.getText().toString();

		String errorMsg;
		if (password.length() < MIN_PASSWORD_LENGTH) {
			errorMsg = StringUtils.getFormattedString(getString(R.string.login_err_min_length),
					new String[]{MIN_PASSWORD_LENGTH + ""});
			showToast(errorMsg);
			loginPassword.setError(errorMsg);
		} else if (!password.equals(confirmPw)) {
			errorMsg = getString(R.string.login_err_mismatch);
			loginPassword.setError(errorMsg);
			loginConfirmPassword.setError(errorMsg);
			showToast(errorMsg);
		} else {
			result = true;
		}
		return result;
	}

	private void onForgotPasswordDone() {
		if (checkSignUpValidation()) {
			// The change runs off the UI thread, and setResult and finish are posted back to it
			// through MainThread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// After validation the confirm field equals the password field, so either
					// holds the new password.
					boolean isSuccess = LoginHandler.changePassword(mContext, loginConfirmPassword.getText().toString());
					MainThread.runOnUIThread(new Runnable() {

						@Override
						public void run() {
							if (isSuccess) {
								setResult(RESULT_OK);
							}
							finish();
						}
					});
				}
			}).start();
		}
	}

	private void resetPassword() {
		final String oldPassword = loginOldPassword.getText().toString();
		// A too-short old password is rejected before any hashing, since no stored password can be
		// shorter than MIN_PASSWORD_LENGTH.
		if (oldPassword.length() < MIN_PASSWORD_LENGTH) {
			showToast(R.string.login_err_invalid_old_password);
		} else if (checkSignUpValidation()) {

			try {
				// The old password is hashed with the private key and compared with the stored
				// user hash. A mismatch shows an error, and a thrown error only logs; both return
				// without changing anything.
				String oldHash = Crypto.encrypt(LoginHandler.SECRET_KEY_PRIVATE, oldPassword);
				if (!oldHash.equals(LoginHandler.getUserHash(mContext))) {
					showToast(R.string.login_err_wrong_old_password);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					// This overload of changePassword is also given the old password, unlike the
					// forgot-password path.
					boolean isSuccess = LoginHandler.changePassword(mContext, oldPassword, loginConfirmPassword.getText().toString());
					MainThread.runOnUIThread(new Runnable() {

						@Override
						public void run() {
							if (isSuccess) {
								setResult(RESULT_OK);
							}
							finish();
						}
					});
				}
			}).start();
		}
	}

	private void deleteAndCreateNewAcc() {
		if (checkSignUpValidation()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					LoginHandler.deleteAndCreateNewAcc(mContext, loginConfirmPassword.getText().toString());
					MainThread.runOnUIThread(new Runnable() {

						@Override
						public void run() {
							// RESULT_OK is set without checking any outcome of
							// deleteAndCreateNewAcc.
							setResult(RESULT_OK);
							finish();
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Makes the keyboard's Done action behave like the Done button; configScreen attaches it only
	 * on the sign-in screen, and it is never removed.
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView textView, int actionId,
				KeyEvent keyEvent) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				onBtnDoneClick.onClick(loginPassword);
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void configScreen() {
		// Every call starts from a clean state: all three fields are emptied, the field container
		// is shown and the question view is hidden. Each screen then picks which fields are
		// visible and its texts. Sign-in and reset-question share texts, as do sign-up and
		// recreate-account.
		String btnText = "";
		String description = "";
		int hintPassword = R.string.login_hint_password;
		loginFieldContainer.setVisibility(View.VISIBLE);
		securityQuestionView.setVisibility(View.GONE);
		loginOldPassword.setText("");
		loginConfirmPassword.setText("");
		loginPassword.setText("");

		if (screenType == SCREEN_SIGN_IN) {
			btnText = getString(R.string.login_title_signin);
			description = getString(R.string.login_desc_signin);
			loginConfirmPassword.setVisibility(View.GONE);
			loginOldPassword.setVisibility(View.GONE);
			forgotPassword.setVisibility(View.VISIBLE);
			// Opens the keyboard through a Handler 200 ms after this call rather than immediately.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					HardWareUtils.showKeyboard(loginPassword);
				}
			}, 200);

			loginPassword.setOnEditorActionListener(onEditorActionListener);
		} else if (screenType == SCREEN_SIGN_UP) {
			btnText = getString(R.string.login_title_signup);
			description = getString(R.string.login_desc_signup);
			loginOldPassword.setVisibility(View.GONE);
			forgotPassword.setVisibility(View.GONE);
			loginConfirmPassword.setVisibility(View.VISIBLE);
		} else if (screenType == SCREEN_RESET_PASSWORD) {
			btnText = getString(R.string.login_title_reset);
			description = getString(R.string.login_desc_reset_password);
			loginConfirmPassword.setVisibility(View.VISIBLE);
			loginOldPassword.setVisibility(View.VISIBLE);
			hintPassword = R.string.login_hint_password_reset_new;
			forgotPassword.setVisibility(View.GONE);
		} else if (screenType == SCREEN_DELETE_CREATE_NEW_ACC) {
			btnText = getString(R.string.login_title_signup);
			description = getString(R.string.login_desc_signup);
			loginOldPassword.setVisibility(View.GONE);
			forgotPassword.setVisibility(View.GONE);
			loginConfirmPassword.setVisibility(View.VISIBLE);
		} else if (screenType == SCREEN_RESET_SECURITY_QUESTION) {
			btnText = getString(R.string.login_title_signin);
			description = getString(R.string.login_desc_signin);
			loginConfirmPassword.setVisibility(View.GONE);
			loginOldPassword.setVisibility(View.GONE);
			forgotPassword.setVisibility(View.VISIBLE);
		} else if (screenType == SCREEN_FORGOT_PASSWORD) {
			btnText = getString(R.string.login_title_reset);
			description = getString(R.string.login_desc_reset_password);
			loginOldPassword.setVisibility(View.GONE);
			forgotPassword.setVisibility(View.GONE);
			loginConfirmPassword.setVisibility(View.VISIBLE);
		}

		// The hint stays the default unless the reset-password screen replaced it with the
		// new-password hint.
		loginPassword.setHint(hintPassword);
		btnLoginDone.setText(btnText);
		tvLoginTitle.setText(description);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open question view. If the type was sign-in or forgot-password, the
		// sign-in form is rebuilt; for example, backing out of the forgot-password question
		// returns to sign-in. Otherwise the activity's normal back handling runs.
		boolean isSecurityQuestionHidden = hideSecurityQuestion();

		if (isSecurityQuestionHidden
				&& (screenType == SCREEN_SIGN_IN || screenType == SCREEN_FORGOT_PASSWORD)) {
			/* Change type back to sign in, as reset/create password screen was shown */
			screenType = SCREEN_SIGN_IN;
			configScreen();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		IS_ACTIVITY_VISIBLE = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		IS_ACTIVITY_VISIBLE = true;
		super.onResume();
	}
}
