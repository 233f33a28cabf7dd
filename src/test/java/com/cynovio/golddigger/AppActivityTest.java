/*
 * Drives AppActivity under Robolectric through the Play harness and checks the lines Play collects
 * in Play.out. Those lines are analytics and billing log calls, jniHelper callbacks to the game,
 * dialogs shown and activities started. Each test launches the activity with a chosen SIM
 * subscriber id, makes the game's calls by name with Play.call, and matches the output.
 * Play.launch clears Play.out, so an assertion sees only what happened since the latest launch.
 * Tests that need the server start GameServer on port 80 and stop it in a finally block, so the
 * port is free again for the next test.
 */
package com.cynovio.golddigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.ViewGroup;

import cn.egame.terminal.paysdk.EgamePay;

import game.GameServer;
import game.Play;

import java.io.File;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private static boolean said(String line) {
		return Play.out.contains(line);
	}

	@Test
	public void launchShowsTheGlViewAndStartsBillingAndAnalytics() throws Exception {
		Play game = Play.launch(null);
		ViewGroup content = game.app.get().findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(said("EgamePay: init") && said("TCAgent: init"));
	}

	@Test
	public void resumeAndPauseReachAnalytics() throws Exception {
		Play game = Play.launch(null);
		assertTrue(said("TCAgent: onResume AppActivity"));
		// pause is driven on the controller directly, not through Play.call, so report has to be
		// called before the new log lines reach Play.out.
		game.app.pause();
		game.report();
		assertTrue(said("TCAgent: onPause AppActivity"));
	}

	@Test
	public void carrierIsReadFromTheSim() throws Exception {
		// Subscriber ids starting 46001, 46006 and 46010 must all give 46001, 46003 gives 46003,
		// and no id (null) falls back to 46000; phoneType is private, hence reflection.
		String[] sims = {"460011234567890", "460061234567890", "460101234567890", "460031234567890", null};
		int[] carriers = {46001, 46001, 46001, 46003, 46000};
		for (int i = 0; i < sims.length; i++) {
			assertEquals(carriers[i], (int) ReflectionHelpers.getField(Play.launch(sims[i]).app.get(), "phoneType"));
		}
	}

	@Test
	public void createFileMakesTheFolderAndSendsItsPath() throws Exception {
		Play game = Play.launch(null);
		game.call("CreateFile");
		File folder = game.app.get().getExternalFilesDir(null);
		assertTrue(folder.isDirectory());
		assertTrue(said("jniHelper: SendVersionResource(" + folder.getAbsolutePath() + ")"));
	}

	@Test
	public void purchaseSkipsSmsOnUnicomAndAnswersTheGame() throws Exception {
		// With a 46001 subscriber id the pay parameters must carry useSmsPay=false, while the
		// 46000 one below holds only the alias; an unpaid answer must reach the game as
		// SendInfoNotDoing.
		Play.launch("460011234567890").call("Purchase P7");
		assertTrue(said("EgamePay: pay {useSmsPay=false, toolsAlias=P7}: unpaid"));
		assertTrue(said("jniHelper: SendInfoNotDoing()"));

		// paid is static and shared by every test, so it is reset in finally. The launch below
		// also clears Play.out, which is why the first purchase is checked before it.
		ReflectionHelpers.setStaticField(EgamePay.class, "paid", true);
		try {
			Play.launch("460001234567890").call("Purchase P8");
		} finally {
			ReflectionHelpers.setStaticField(EgamePay.class, "paid", false);
		}
		assertTrue(said("EgamePay: pay {toolsAlias=P8}: paid"));
		assertTrue(said("jniHelper: SendInfoPur(P8)"));
	}

	@Test
	public void moreGamesAndVersionCommandsEachRunOnceEvenWhenQueuedTogether() throws Exception {
		Play game = Play.launch(null);
		// This direct call is followed by no idling or report; the call below does both, so the
		// two commands are drained together and SendVersion must still show up only once.
		AppActivity.JavaCmd(222);
		game.call("JavaCmd 444");
		assertTrue(said("EgamePay: more games page asked for"));
		assertEquals(1, Collections.frequency(Play.out, "jniHelper: SendVersion(1, 1.0)"));
	}

	@Test
	public void exitCommandAsksFirstAndTellsTheGameOnlyOnConfirm() throws Exception {
		Play game = Play.launch(null);
		game.call("JavaCmd 333");
		assertTrue(said("dialog: Exit | Leave the game? [Exit] [Cancel]"));
		game.call("press Cancel");
		assertFalse(said("jniHelper: SendGameOut()"));
		game.call("JavaCmd 333");
		game.call("press Exit");
		assertTrue(said("jniHelper: SendGameOut()"));
	}

	@Test
	public void helpCallDialsTheHotline() throws Exception {
		Play.launch(null).call("callhelpservice");
		assertTrue(said("started android.intent.action.CALL tel:4000000000"));
	}

	@Test
	public void removeDialogDismissesTheProgressDialog() throws Exception {
		Play game = Play.launch(null);
		ReflectionHelpers.callInstanceMethod(game.app.get(), "showProgressDialog");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		game.call("removeDialog");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Redeems the way a player would: opens the redeem dialog, types the code into its view and
	 * presses its redeem button. Play.call waits for the threads the request starts, so by the
	 * assert every progress dialog must be gone, whether the code paid, failed or had no network.
	 */
	private static void redeem(Play game, String code) throws Exception {
		game.call("duihuanmaservice");
		game.call("type " + code);
		game.call("press 兑换");
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void serverTimeReachesTheGame() throws Exception {
		GameServer.main(new String[0]);
		try {
			Play.launch(null).call("getTimeFromService");
		} finally {
			GameServer.stop();
		}
		assertTrue(Play.out.stream().anyMatch(l -> l.matches("jniHelper: SendNet\\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\)")));
	}

	@Test
	public void redeemCodesPayOutOnceEach() throws Exception {
		// The server splits the query on '&' and URL-decodes each part, so GOLD&1 only matches if
		// the activity encodes it. A code is removed once used, so the second GOLD&1 gets
		// [param1,0].
		GameServer.main(new String[] {"GOLD&1=500", "GEM=20"});
		try {
			Play game = Play.launch(null);
			redeem(game, "GOLD&1");
			redeem(game, "GEM");
			assertTrue(said("dialog:  | 请稍候!..."));
			assertEquals(2, Collections.frequency(Play.out, "dialog: 提示 | 兑换成功! [确定]"));
			redeem(game, "GOLD&1");
		} finally {
			GameServer.stop();
		}
		assertEquals(1, Collections.frequency(Play.out, "jniHelper: BuyResultCode(500)"));
		assertTrue(said("jniHelper: BuyResultCode(20)"));
		assertTrue(said("dialog: 提示ʾ | 兑换码错误或没有网络连接 [确定]"));
	}

	@Test
	public void serverJobsFailSafelyWithoutNetworkOrServer() throws Exception {
		Play game = Play.launch(null);
		game.call("getTimeFromService");
		assertTrue(said("jniHelper: SendNet(error)"));
		GameServer.main(new String[] {"GEM=20"});
		try {
			redeem(game, "UNKNOWN");
			assertTrue(said("dialog: 提示ʾ | 兑换码错误或没有网络连接 [确定]"));
			// Clearing here makes the checks below prove that the offline redemption showed the
			// error dialog, not the redemption above.
			Play.out.clear();
			game.offline();
			game.call("getTimeFromService");
			assertTrue(said("jniHelper: SendNet(error)"));
			redeem(game, "GEM");
		} finally {
			GameServer.stop();
		}
		assertTrue(said("dialog: 提示ʾ | 兑换码错误或没有网络连接 [确定]"));
		assertFalse(Play.out.stream().anyMatch(l -> l.startsWith("jniHelper: BuyResultCode")));
	}

	@Test
	public void paddedOrForeignRepliesStillAnswerTheUser() throws Exception {
		Play game = Play.launch(null);
		// Called directly, so nothing is reported until the call below. The padded reply must
		// still be read as 30, and the reply with an unknown tag must show the error dialog.
		game.app.get().ParseHttpString(" [param1,30]\t");
		game.app.get().ParseHttpString("[error,no such code]");
		game.call("removeDialog");
		assertTrue(said("jniHelper: BuyResultCode(30)"));
		assertTrue(said("dialog: 提示ʾ | 兑换码错误或没有网络连接 [确定]"));
	}

	@Test
	public void unlocksAndStarsReachAnalytics() throws Exception {
		Play game = Play.launch(null);
		// Levels of one, two and three digits; the expected labels below differ only by two, one
		// and no leading zeros.
		for (String level : new String[] {"7", "12", "123"}) {
			game.call("talkingDataUnlock " + level);
		}
		game.call("talkingDataStar P3 2");
		assertTrue(said("TCAgent: onEvent unlock 00\u73a9\u5173\ufffd?d"));
		assertTrue(said("TCAgent: onEvent unlock 0\u73a9\u5173\ufffd?d"));
		assertTrue(said("TCAgent: onEvent unlock \u73a9\u5173\ufffd?d"));
		assertTrue(said("TCAgent: onEvent P3 2"));
	}
}
