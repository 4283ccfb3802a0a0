package com.alroren.markforface;

import static org.junit.Assert.assertEquals;

import com.alroren.markforface.entity.MFace;

import org.json.JSONObject;
import org.junit.Test;

public class UtilTest extends AppTest {

	/** The face of AppTest with the right eye moved; the mouth is 20 wide, the left eye at 30. */
	private static MFace face(double smiling, int age, double eyeRight) throws Exception {
		JSONObject face = face(smiling, age);
		face.getJSONObject("position").getJSONObject("eye_right").put("x", eyeRight);
		return new MFace(face);
	}

	@Test
	public void scoreAddsSmileAgeAndMouthToEyeTerms() throws Exception {
		// mouth 20 wide, eyes 40 apart: 800 * 0.5
		assertEquals(2500 + 1000 + 800 + 400, Util.getScoreForFace(face(100, 22, 70)));
		// mouth as wide as the eyes are apart, age 30 (8 from 22), smile 50.5
		assertEquals(2500 + 505 + 640 + 800, Util.getScoreForFace(face(50.5, 30, 50)));
		// age 62 or more and no smile leave only the base and the mouth term
		assertEquals(2500 + 400, Util.getScoreForFace(face(0, 70, 70)));
		// eyes not apart: no mouth term
		assertEquals(2500 + 800, Util.getScoreForFace(face(0, 22, 30)));
		// mouth more than twice the eye distance: the term stays at 0
		assertEquals(2500 + 800, Util.getScoreForFace(face(0, 22, 38)));
	}

	@Test
	public void errorCodesGiveTheirMessages() {
		int[] codes = {0, 401, 404, 422, 500};
		String[] messages = {"网络连接超时，请重试！", "昵称或密码错误！", "数据不存在！", "该昵称已被注册！", "好像出错了哦，请重试！"};
		for (int i = 0; i < codes.length; i++) {
			Util.showErrorMsgWithErrorCode(app, codes[i]);
			assertEquals(messages[i], toast());
		}
	}
}
