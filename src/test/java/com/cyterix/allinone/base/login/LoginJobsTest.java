/*
 * Robolectric tests that walk the app lock's sign-up, sign-in, security-question,
 * forgotten-password and password-change flows. Each test asks LoginHandler to launch a screen
 * from a caller activity, then open() takes the start the caller recorded, checks its request code
 * and builds ActivityLogin from that intent. Helpers type into the fields, click the real buttons
 * and pick spinner rows, then idle the paused main looper so posted work runs. Results are checked
 * through LoginHandler's state, toasts, view visibility and direct queries on the database through
 * SqlHelper.
 */
package com.cyterix.allinone.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cyterix.allinone.ActivityFeedback;
import com.cyterix.allinone.Screens;
import com.cyterix.allinone.base.db.SqlHelper;
import com.cyterix.allinone.pl.controller.Field_Type;
import com.cyterix.allinone.pl.controller.PLDBController;
import com.cyterix.allinone.pl.controller.PLDetails;
import com.cyterix.allinonebase.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app lock as a new user meets it: each screen is opened for a result through LoginHandler's
 * launch methods, from a plain caller, and driven through ActivityLogin's own views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobsTest {

	/**
	 * The application context, used for LoginHandler state, string resources and database queries.
	 */
	private Context context;
	/**
	 * The activity whose recorded startActivityForResult calls open() reads; one test replaces it
	 * with a real app screen.
	 */
	private Activity caller;

	@Before
	public void setUp() {
		// the database handle and LoginHandler's preferences are statics that outlast a test
		SqlHelper.closeDB();
		// Login state is cleared after the context is set, so every test starts signed out.
		context = RuntimeEnvironment.getApplication();
		LoginHandler.logout(context);
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Closing again here releases the handle this test opened, before the next test's setUp
		// runs.
		SqlHelper.closeDB();
	}

	@Test
	public void signUpStoresTheHashAndOffersTheQuestionsOnce() throws Exception {
		// The launch returns the request code it used; with no account yet that is the sign-up
		// code, which open() checks against the recorded start.
		assertEquals(LoginHandler.REQ_CODE_SIGNUP, LoginHandler.launchAuthenticationOnNotLoggedIn(caller, true));
		ActivityLogin login = open(LoginHandler.REQ_CODE_SIGNUP);
		assertEquals("Sign up", text(login, R.id.btnLoginDone));
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginConfirmPassword).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.forgotPassword).getVisibility());
		Screens.save(login, "login_signup");

		// The password goes in twice; five or more matching characters create the account and sign
		// the user in.
		enterPassword(login, "tulip42", "tulip42");

		// the hash is AES of the app key under the password: the same on every device
		assertEquals("4VcCVFCPZDNKqelmB9/utg==", LoginHandler.getUserHash(context));
		assertTrue(LoginHandler.isLoggedIn(context));
		assertEquals(View.VISIBLE, login.findViewById(R.id.securityQuestionView).getVisibility());
		assertEquals("Choose two security questions. Their answers let you reset your password if you forget it.",
				text(login, R.id.tvSecurityQuestionSummary));
		Screens.save(login, "security_questions");

		// Skip closes the screen without storing any question.
		login.findViewById(R.id.tvsecurityQuestionSkip).performClick();
		assertTrue(login.isFinishing());
		assertFalse(LoginHandler.isSecurityQuestionSet(context));

		// the skip link was for the first time only
		LoginHandler.launchSecurityQuestion(caller);
		login = open(LoginHandler.REQ_CODE_SIGNUP);
		// Null leaves the confirm field untouched: with an account in place the screen asks only
		// for the existing password.
		enterPassword(login, "tulip42", null);
		assertEquals(View.VISIBLE, login.findViewById(R.id.securityQuestionView).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.tvsecurityQuestionSkip).getVisibility());
	}

	@Test
	public void skippingTheQuestionsAfterSignUpKeepsTheCallingScreenOpen() throws Exception {
		// A real app screen is the caller here, so the test can see how it reacts to the result
		// the login screen returns.
		ActivityFeedback screen = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
		caller = screen;
		LoginHandler.launchSignUpScreen(screen);
		// peek leaves the recorded start queued, so open() can still take it; its intent is kept
		// to deliver the result later.
		ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
		ActivityLogin login = open(LoginHandler.REQ_CODE_SIGNUP);
		enterPassword(login, "tulip42", "tulip42");

		login.findViewById(R.id.tvsecurityQuestionSkip).performClick();
		assertTrue(login.isFinishing());
		// Robolectric does not route results between these two activities by itself, so the login
		// screen's result code is handed to the caller by hand; the caller must stay open after
		// receiving it.
		shadowOf(screen).receiveResult(started.intent, shadowOf(login).getResultCode(), null);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void signUpRefusesAShortOrMismatchedPassword() throws Exception {
		LoginHandler.launchSignUpScreen(caller);
		ActivityLogin login = open(LoginHandler.REQ_CODE_SIGNUP);

		// Four characters fail the length rule, reported both as a toast and as the password
		// field's error.
		enterPassword(login, "abcd", "abcd");
		assertEquals("The password must have at least 5 characters.", ShadowToast.getTextOfLatestToast());
		assertEquals("The password must have at least 5 characters.",
				((EditText) login.findViewById(R.id.loginPassword)).getError().toString());

		// Five characters pass the length rule, so the mismatch is what is reported.
		enterPassword(login, "abcde", "abcdf");
		assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());

		assertFalse(LoginHandler.isAccountCreated(context));
		assertFalse(login.isFinishing());
	}

	@Test
	public void twoDifferentQuestionsAreChosenAnsweredAndStored() throws Exception {
		ActivityLogin login = signUp("tulip42");

		// Done with no question chosen and no answers is refused with a toast.
		login.findViewById(R.id.btnSecurityDone).performClick();
		assertEquals("Please choose two questions and answer both.", ShadowToast.getTextOfLatestToast());

		// Row 3 of the first list is question 3: row 0 is the placeholder.
		choose(login, R.id.selectQuestionOne, 3);
		// the second list no longer offers the first one's question
		List<String> offered = offered(login, R.id.selectQuestionTwo);
		// Six rows remain after the first list's question leaves the second, so the full list has
		// seven, placeholder included.
		assertEquals(6, offered.size());
		assertFalse(offered.contains(context.getString(R.string.security_question_3)));
		// and a choice above it in the second list keeps the first one on its question
		choose(login, R.id.selectQuestionTwo, 2);
		assertFalse(offered(login, R.id.selectQuestionOne).contains(context.getString(R.string.security_question_2)));
		assertEquals(context.getString(R.string.security_question_3), shown(login, R.id.selectQuestionOne));

		answer(login, "Rex", "Oslo");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		// Stored as question id, answer, question id, answer, matching the rows chosen above.
		assertEquals("3,Rex,2,Oslo", storedQuestions());
	}

	@Test
	public void aFirstVersionDatabaseIsUpgradedThroughEveryStep() throws Exception {
		// the database a first version left: no favourites, questions, created dates or default fields
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(SqlHelper.DB_NAME_MAIN), null);
		old.execSQL("CREATE TABLE Info (id TEXT PRIMARY KEY, hash TEXT)");
		old.execSQL("CREATE TABLE Notes (id TEXT PRIMARY KEY, Title TEXT)");
		old.execSQL("CREATE TABLE CheckList (id TEXT PRIMARY KEY, Title TEXT)");
		old.execSQL("CREATE TABLE PL (id TEXT PRIMARY KEY)");
		old.execSQL("CREATE TABLE PLData (id TEXT PRIMARY KEY)");
		old.setVersion(1);
		// Closed here so that SqlHelper opens the file itself.
		old.close();

		setQuestions(signUp("tulip42"), 1, 2, "Rex", "Oslo");
		// Row 1 of the first list is question 1; with question 1 gone from the second list its
		// rows are placeholder, 2, 3, so row 2 is question 3.
		assertEquals("1,Rex,3,Oslo", storedQuestions());
		// The upgrade also fills PlDefaultFields, with three rows.
		assertEquals(3, DatabaseUtils.queryNumEntries(SqlHelper.getInstance(context).getDb(), "PlDefaultFields"));
	}

	@Test
	public void questionsAreChangedAfterSigningIn() throws Exception {
		setQuestions(signUp("tulip42"), 1, 2, "Rex", "Oslo");
		LoginHandler.logout(context);

		// The account already exists, so the same launch shows a sign-in button and asks only for
		// the password.
		LoginHandler.launchSecurityQuestion(caller);
		ActivityLogin login = open(LoginHandler.REQ_CODE_SIGNUP);
		assertEquals("Sign in", text(login, R.id.btnLoginDone));
		enterPassword(login, "tulip42", null);
		assertEquals("Choose your new security questions and answers.", text(login, R.id.tvSecurityQuestionSummary));

		// Row 3 is question 3; the second list without question 3 reads placeholder, 1, 2, 4, so
		// its row 3 is question 4, stored as 3,Ada,4,Dune.
		setQuestions(login, 3, 3, "Ada", "Dune");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("3,Ada,4,Dune", storedQuestions());
	}

	@Test
	public void signInWithTheRightPasswordOnly() throws Exception {
		// The skip click closes the sign-up screen, leaving an account with no questions.
		signUp("tulip42").findViewById(R.id.tvsecurityQuestionSkip).performClick();
		LoginHandler.logout(context);

		// With an account made and the user signed out, the same launch now picks the sign-in
		// request code.
		assertEquals(LoginHandler.REQ_CODE_SIGNIN, LoginHandler.launchAuthenticationOnNotLoggedIn(caller, true));
		ActivityLogin login = open(LoginHandler.REQ_CODE_SIGNIN);
		assertEquals("Enter your password to unlock.", text(login, R.id.tvLoginMainType));
		assertEquals(View.GONE, login.findViewById(R.id.loginConfirmPassword).getVisibility());
		Screens.save(login, "login_signin");

		// A password one character off is refused and the screen stays open.
		enterPassword(login, "tulip43", null);
		assertEquals("Wrong password. Please try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(LoginHandler.isLoggedIn(context));

		enterPassword(login, "tulip42", null);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		assertTrue(LoginHandler.isLoggedIn(context));
	}

	@Test
	public void forgottenPasswordIsResetByTheAnswersAndKeepsLockerPasswords() throws Exception {
		// The second answer is stored with a space and capitals so that a lower-case answer
		// without the space can be matched later.
		setQuestions(signUp("tulip42"), 1, 2, "Rex", "New York");
		// The returned item id is read back after the password reset.
		String item = saveLockerPassword("hunter2");
		LoginHandler.logout(context);

		LoginHandler.launchSignInScreen(caller);
		ActivityLogin login = open(LoginHandler.REQ_CODE_SIGNIN);
		login.findViewById(R.id.forgotPassword).performClick();
		// The click's follow-up work is posted, so the looper is idled before the question view is
		// read.
		idle();
		assertEquals("Answer your security questions to reset your password.", text(login, R.id.tvSecurityQuestionSummary));
		// The stored questions are shown and fixed; only the answers can be typed.
		assertFalse(login.findViewById(R.id.selectQuestionOne).isEnabled());
		assertEquals(context.getString(R.string.security_question_1), shown(login, R.id.selectQuestionOne));

		// One right and one wrong answer are refused; the question view stays up.
		answer(login, "Rex", "Boston");
		assertEquals("The answers are not correct.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, login.findViewById(R.id.securityQuestionView).getVisibility());

		// case and spaces do not count
		answer(login, "rex", "newyork");
		// Right answers bring back the password fields with a confirm field, as on sign-up.
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginFieldContainer).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginConfirmPassword).getVisibility());

		enterPassword(login, "orchid7", "orchid7");
		waitFor(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// After the reset only the new password opens the lock.
		assertSignsInWith("orchid7", "tulip42");
		// The locker item saved before the reset still reads back as its original text.
		assertEquals("hunter2", lockerPassword(item));
	}

	@Test
	public void forgottenPasswordWithoutQuestionsWipesTheDataAfterTwoWarnings() throws Exception {
		signUp("tulip42").findViewById(R.id.tvsecurityQuestionSkip).performClick();
		saveLockerPassword("hunter2");
		LoginHandler.logout(context);

		LoginHandler.launchSignInScreen(caller);
		ActivityLogin login = open(LoginHandler.REQ_CODE_SIGNIN);
		login.findViewById(R.id.forgotPassword).performClick();
		idle();
		// With no questions set, the forgotten-password click shows a warning dialog instead of
		// the questions.
		Dialog first = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.security_question_not_set), text(first, R.id.tvSummary));
		// The button with view id 1 in the first warning leads on to the second warning.
		first.findViewById(1).performClick();
		idle();
		Dialog second = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.security_question_reset_create), text(second, R.id.tvSummary));
		// Nothing is wiped before the second warning is confirmed: the locker item is still in PL.
		assertEquals(1, count("PL"));
		second.findViewById(1).performClick();
		idle();

		// Confirming the second warning empties both locker tables and turns the screen into
		// sign-up.
		assertEquals(0, count("PL"));
		assertEquals(0, count("PLData"));
		assertEquals("Sign up", text(login, R.id.btnLoginDone));
		enterPassword(login, "orchid7", "orchid7");
		waitFor(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertSignsInWith("orchid7", "tulip42");
	}

	@Test
	public void passwordIsChangedWithTheOldOneOnly() throws Exception {
		signUp("tulip42").findViewById(R.id.tvsecurityQuestionSkip).performClick();
		String item = saveLockerPassword("hunter2");

		// No sign-out is needed: sign-up left the user signed in.
		LoginHandler.launchResetPasswordScreen(caller);
		ActivityLogin login = open(LoginHandler.REQ_CODE_RESET);
		// The change screen adds a field for the current password and relabels the password field.
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginOldPassword).getVisibility());
		assertEquals("New password", ((EditText) login.findViewById(R.id.loginPassword)).getHint().toString());

		// An empty current password is refused before it is checked.
		type(login, R.id.loginOldPassword, "");
		enterPassword(login, "orchid7", "orchid7");
		assertEquals("Please enter your current password.", ShadowToast.getTextOfLatestToast());

		// A wrong current password is refused and the screen stays open.
		type(login, R.id.loginOldPassword, "tulip43");
		enterPassword(login, "orchid7", "orchid7");
		assertEquals("The current password is wrong.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		type(login, R.id.loginOldPassword, "tulip42");
		enterPassword(login, "orchid7", "orchid7");
		waitFor(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertSignsInWith("orchid7", "tulip42");
		assertEquals("hunter2", lockerPassword(item));
	}

	/** The screen LoginHandler asked the caller to start, opened with that intent. */
	private ActivityLogin open(int requestCode) {
		// getNext takes the recorded start out of the queue, so each launch can be opened once.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// Building from the recorded intent gives ActivityLogin the same action and extras a real
		// start would.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, started.intent).setup().get();
		// Work posted during creation runs before the caller reads any view.
		idle();
		return login;
	}

	/** Signs up a new user; the screen then shows the security questions. */
	private ActivityLogin signUp(String password) {
		// Needs a signed-out state with no account, which setUp provides.
		LoginHandler.launchSignUpScreen(caller);
		ActivityLogin login = open(LoginHandler.REQ_CODE_SIGNUP);
		enterPassword(login, password, password);
		return login;
	}

	private void enterPassword(Activity login, String password, String confirm) {
		type(login, R.id.loginPassword, password);
		// Null skips the confirm field, for screens that ask for an existing password only.
		if (confirm != null) {
			type(login, R.id.loginConfirmPassword, confirm);
		}
		login.findViewById(R.id.btnLoginDone).performClick();
		// The done click may post work or show toasts later, so the looper is idled before
		// anything is checked.
		idle();
	}

	private void setQuestions(ActivityLogin login, int positionOne, int positionTwo, String answerOne, String answerTwo) throws Exception {
		choose(login, R.id.selectQuestionOne, positionOne);
		choose(login, R.id.selectQuestionTwo, positionTwo);
		answer(login, answerOne, answerTwo);
	}

	/** Picks a row as a tap in the drop-down does, then waits for the other list to drop it. */
	private void choose(final ActivityLogin login, int spinnerId, int position) throws Exception {
		// Whichever list is not being set is the one that must lose the chosen question.
		final int otherId = spinnerId == R.id.selectQuestionOne ? R.id.selectQuestionTwo : R.id.selectQuestionOne;
		((Spinner) login.findViewById(spinnerId)).setSelection(position);
		// The selection is handled through posted messages, so the other list reaching six rows is
		// what shows the choice has taken effect.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return offered(login, otherId).size() == 6;
			}
		});
		idle();
	}

	private void answer(Activity login, String answerOne, String answerTwo) {
		type(login, R.id.securityAnswerOne, answerOne);
		type(login, R.id.securityAnswerTwo, answerTwo);
		login.findViewById(R.id.btnSecurityDone).performClick();
		idle();
	}

	/** The questions a spinner's drop-down shows, placeholder row included. */
	private List<String> offered(Activity login, int spinnerId) {
		Spinner spinner = (Spinner) login.findViewById(spinnerId);
		SpinnerAdapter adapter = spinner.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built as the drop-down would build it, with null so the adapter makes a
			// fresh view, and its text1 child is read.
			texts.add(((TextView) adapter.getDropDownView(i, null, spinner).findViewById(android.R.id.text1)).getText().toString());
		}
		return texts;
	}

	private static String shown(Activity login, int spinnerId) {
		// getSelectedView is the row the closed spinner shows.
		return ((TextView) ((Spinner) login.findViewById(spinnerId)).getSelectedView()).getText().toString();
	}

	private String storedQuestions() {
		// Reads the first row of Info and joins its four columns with commas, for example
		// 3,Rex,2,Oslo.
		Cursor c = SqlHelper.getInstance(context).executeQuery("select question_one_id, answer_one, question_two_id, answer_two from Info");
		c.moveToFirst();
		String stored = c.getString(0) + "," + c.getString(1) + "," + c.getString(2) + "," + c.getString(3);
		c.close();
		return stored;
	}

	/** A locker item with one password field, saved as the item screen does, under the session's key. */
	private String saveLockerPassword(String password) {
		ArrayList<PLDetails> fields = new ArrayList<PLDetails>();
		// A single field of the PASSWORD type, named Password, holding the given text.
		fields.add(new PLDetails(null, null, "Password", password, 0, Field_Type.PASSWORD.getType()));
		// The returned id is what lockerPassword later looks up.
		return new PLDBController(context).saveItemDetails("-1", null, "Bank", "", "", fields);
	}

	/** The item's password as the locker shows it to the signed-in user. */
	private String lockerPassword(String item) {
		// The item's first detail is the only field saved for it.
		return new PLDBController(context).selectDetails(context, item).get(0).getValue();
	}

	private void assertSignsInWith(String password, String oldPassword) {
		String hash = LoginHandler.getUserHash(context);
		// The old password is tried first and must fail; the new one must then succeed against the
		// same stored hash.
		assertFalse(LoginHandler.login(context, hash, oldPassword));
		assertTrue(LoginHandler.login(context, hash, password));
	}

	private int count(String table) {
		// Only called with fixed table names from this class.
		Cursor c = SqlHelper.getInstance(context).executeQuery("select count(*) from " + table);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for the screen's worker thread to hand its result back and close the screen. */
	private static void waitFor(final Activity login) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** Runs the main looper until done holds; work of other threads reaches it as posted messages. */
	private static void until(Callable<Boolean> done) throws Exception {
		// The paused looper's shadow is needed for poll, which waits for messages other threads
		// post.
		ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
		// Twenty seconds of wall-clock time before the wait fails.
		long end = System.currentTimeMillis() + 20000;
		idle();
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// poll waits up to 100 ms for a message from another thread, and idle then runs it.
			main.poll(100);
			idle();
		}
	}

	/** Lets posted work and the next layout pass run. */
	private static void idle() {
		// idleFor moves the looper's clock 50 ms forward and runs what falls due, delayed posts
		// included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
