package com.alroren.markforface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alroren.markforface.entity.MFace;
import com.alroren.markforface.wxapi.WBEntryActivity;
import com.alroren.markforface.wxapi.WXEntryActivity;

import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class ResultActivityTest extends AppTest {
	private static final int[] LABELS = {R.id.unexpected_textV1, R.id.unexpected_textV2, R.id.unexpected_textV3,
			R.id.unexpected_textV4, R.id.unexpected_textV5, R.id.unexpected_textV6};

	/** The intent HomeActivity opens the result of a face with. */
	private Intent resultIntent(MFace face, int pkScore) throws Exception {
		return new Intent(app, ResultActivity.class).putExtra("face", face).putExtra("score", pkScore)
				.putExtra("file_src", savePicture(Color.RED).getAbsolutePath());
	}

	/** Opens the result of a face and waits for the count-up to end. */
	private ResultActivity result(double smiling, int age, int pkScore) throws Exception {
		MFace face = new MFace(face(smiling, age));
		final ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, resultIntent(face, pkScore)).setup().visible().get();
		final String score = "" + Util.getScoreForFace(face);
		waitFor(() -> score.equals(((TextView) activity.findViewById(R.id.result_score_textV)).getText().toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return activity;
	}

	private static boolean adShown() {
		return ShadowLog.getLogsForTag("AppConnect").stream().anyMatch(l -> l.msg.equals("showPopAd"));
	}

	@Test
	public void highScorePlaysSurpriseThenAd() throws Exception {
		ResultActivity activity = result(100, 22, 0);
		for (int id : LABELS) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertTrue(adShown());
	}

	@Test
	public void scoreOf4500OrLessShowsAdWithoutSurprise() throws Exception {
		ResultActivity activity = result(0, 22, 0);
		assertEquals("性别: 女", ((TextView) activity.findViewById(R.id.result_gender_textV)).getText());
		for (int id : LABELS) {
			assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
		}
		assertTrue(adShown());
	}

	@Test
	public void pkLossOffersAnotherPkWithSameScore() throws Exception {
		result(0, 22, 5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("继续PK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(5000, waitForStart(HomeActivity.class).getIntExtra("score", 0));
	}

	@Test
	public void leavingBeforeThePkResultShowsNoDialog() throws Exception {
		// Left during the count-up of a low score, then during the surprise labels of a high one,
		// which move on only as the clock does.
		ShadowChoreographer.setPaused(true);
		for (double smiling : new double[] {0, 100}) {
			final MFace face = new MFace(face(smiling, 22));
			ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, resultIntent(face, 1)).setup();
			final TextView score = (TextView) controller.get().findViewById(R.id.result_score_textV);
			if (smiling > 0) {
				String end = "" + Util.getScoreForFace(face);
				for (int i = 0; i < 400 && !end.equals(score.getText().toString()); i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
					Thread.sleep(25);
				}
				assertEquals(end, score.getText().toString());
			}
			controller.get().findViewById(R.id.result_retry_btn).performClick();
			controller.pause().stop().destroy();
			Thread.sleep(4000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	@Test
	public void pkWinOffersUpload() throws Exception {
		result(0, 22, 3000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("霸占榜单", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertTrue(!adShown());
	}

	@Test
	public void rankButtonUploadsPhotoAndScoreThenOpensRank() throws Exception {
		ResultActivity activity = result(0, 22, 0);
		Util.saveUser(app, new JSONObject().put("userId", "u1"), "me");
		activity.findViewById(R.id.result_rank_btn).performClick();
		waitForStart(RankActivity.class);
		JSONObject face = server.faces().get(0);
		assertEquals(Util.getScoreForFace(new MFace(face(0, 22))), face.getInt("score"));
		assertEquals("u1", face.getString("userId"));
		assertEquals("me", face.getString("username"));
		URL image = new URL(face.getJSONObject("image").getString("url"));
		assertEquals(savePicture(Color.RED).length(), image.openConnection().getContentLengthLong());
	}

	@Test
	public void guestRankButtonOpensLogin() throws Exception {
		result(0, 22, 0).findViewById(R.id.result_rank_btn).performClick();
		waitForStart(LoginActivity.class);
		assertTrue(server.faces().isEmpty());
	}

	@Test
	public void shareReachesWeChatAndWeibo() throws Exception {
		ResultActivity activity = result(0, 22, 0);
		shadowOf(activity).clickMenuItem(R.id.action_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_wechat_btn).performClick();
		Intent answer = waitForStart(WXEntryActivity.class);
		Robolectric.buildActivity(WXEntryActivity.class, answer).create();
		assertEquals("分享成功！", toast());

		shadowOf(activity).clickMenuItem(R.id.action_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_weibo_btn).performClick();
		answer = nextStarted();
		assertEquals(WBEntryActivity.class.getName(),
				app.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
		Robolectric.buildActivity(WBEntryActivity.class, answer).create();
		assertEquals("分享成功！", toast());
	}
}
