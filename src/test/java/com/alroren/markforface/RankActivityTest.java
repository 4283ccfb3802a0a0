package com.alroren.markforface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alroren.markforface.entity.MHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class RankActivityTest extends AppTest {

	/** Stores a score as ResultActivity.makeFace does. */
	private void seed(String name, int score) throws Exception {
		final int before = server.faces().size();
		JSONObject image = new JSONObject().put("url", "http://127.0.0.1:1/" + name + ".jpg");
		MHttpClient.post(app, "face", Util.jsonToEntity(new String[] {"score", "userId", "username", "image"},
				new Object[] {score, name + "-id", name, image}), new JsonHttpResponseHandler());
		waitFor(() -> server.faces().size() > before);
	}

	private RankActivity open() {
		return Robolectric.buildActivity(RankActivity.class).setup().get();
	}

	private static ListView list(RankActivity rank) {
		return (ListView) rank.findViewById(R.id.listview);
	}

	private static View row(RankActivity rank, int position) {
		return list(rank).getAdapter().getView(position, null, list(rank));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void loadRows(RankActivity rank, int count) throws Exception {
		waitFor(() -> list(rank).getCount() == count);
	}

	@Test
	public void listsHighestFirstWithOwnRowAndBestRank() throws Exception {
		seed("alice", 3000);
		seed("me", 4700);
		seed("bob", 3500);
		Util.saveUser(app, new JSONObject().put("userId", "me-id"), "me");
		RankActivity rank = open();
		loadRows(rank, 3);
		assertEquals(Arrays.asList("1", "我自己", "颜值：4700"), Arrays.asList(text(row(rank, 0), R.id.rank_textV),
				text(row(rank, 0), R.id.rank_name_textV), text(row(rank, 0), R.id.rank_yanzhi_textV)));
		assertEquals("bob", text(row(rank, 1), R.id.rank_name_textV));
		assertEquals("alice", text(row(rank, 2), R.id.rank_name_textV));

		AlertDialog best = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (message(d).startsWith("恭喜，您成功成为颜值榜Top100榜单冠军")) {
				best = (AlertDialog) d;
			}
		}
		best.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

		seed("zed", 1000);
		rank.onRefresh();
		loadRows(rank, 4);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> message(d).contains("每周六零时清除")).count());
	}

	private static String message(Dialog d) {
		return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : "";
	}

	@Test
	public void emptyListToastsThenRefreshShowsGuestTheAd() throws Exception {
		RankActivity rank = open();
		waitFor(() -> "没有数据哦！".equals(toast()));
		seed("alice", 3000);
		rank.onRefresh();
		loadRows(rank, 1);
		waitFor(() -> ShadowLog.getLogsForTag("AppConnect").stream().anyMatch(l -> l.msg.equals("showPopAd")));
	}

	@Test
	public void deleteRemovesOwnRow() throws Exception {
		seed("me", 4000);
		seed("bob", 3500);
		Util.saveUser(app, new JSONObject().put("userId", "me-id"), "me");
		RankActivity rank = open();
		loadRows(rank, 2);
		View del = row(rank, 0).findViewById(R.id.rank_pk_btn);
		assertEquals("删除", ((TextView) del).getText());
		del.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		loadRows(rank, 1);
		assertEquals("bob", server.faces().get(0).getString("username"));
	}

	@Test
	public void pkOnAnotherRowOpensHomeInPkMode() throws Exception {
		seed("bob", 3500);
		RankActivity rank = open();
		loadRows(rank, 1);
		row(rank, 0).findViewById(R.id.rank_pk_btn).performClick();
		waitForStart(LoginActivity.class);

		Util.saveUser(app, new JSONObject().put("userId", "me-id"), "me");
		View pk = row(rank, 0).findViewById(R.id.rank_pk_btn);
		assertEquals("PK", ((TextView) pk).getText());
		pk.performClick();
		Intent home = waitForStart(HomeActivity.class);
		assertEquals(3500, home.getIntExtra("score", 0));
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		assertEquals("PK: 颜值 3500", activity.getActionBar().getTitle());
	}

	@Test
	public void rowTapBrowsesAllFacesFromThatRow() throws Exception {
		seed("alice", 3000);
		seed("bob", 3500);
		RankActivity rank = open();
		loadRows(rank, 2);
		list(rank).performItemClick(row(rank, 1), 1, 0);
		Intent browse = waitForStart(BrowerFaceActivity.class);
		assertEquals(Arrays.asList("http://127.0.0.1:1/bob.jpg", "http://127.0.0.1:1/alice.jpg"),
				browse.getStringArrayListExtra("faces"));
		BrowerFaceActivity activity = Robolectric.buildActivity(BrowerFaceActivity.class, browse).setup().get();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.brower_viewpager)).getCurrentItem());
	}
}
