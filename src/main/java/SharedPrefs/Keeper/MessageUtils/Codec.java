/*
 * URL-encodes text as UTF-8 form data, where a space becomes "+", so "a b&c" turns into "a+b%26c";
 * null gives "".
 */
package SharedPrefs.Keeper.MessageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 发往服务器的文本（标题、正文、评论）先做 UTF-8 URL 编码，特殊字符和表情不会打乱参数。
 */
public class Codec {

	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
