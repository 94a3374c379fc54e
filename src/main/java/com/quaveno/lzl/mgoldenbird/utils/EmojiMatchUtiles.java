/*
 * Turns emoji codes in message text into inline images loaded from the assets emoji folder, and
 * builds the code text for an emoji picked in an input box. getSpan wraps the text in the shared
 * builder field sb, then getNum and getChina both set spans on that same builder, so sb must be
 * created before either runs. getEmoji is the asset loader both paths use, and it also writes into
 * the shared bitmap field. getMap separately decodes every asset in the folder and pairs file
 * names with images by index through the static list and map.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 *         <emoji码表存放在assets/emoji目录下>
 * 
 */
public class EmojiMatchUtiles {
	private SpannableStringBuilder sb;
	/**
	 * Static, so entries added by getMap stay for the life of the process and are shared by every
	 * caller.
	 */
	public static final HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
	/**
	 * Filled by setPuBu in the same order as images, so index i here belongs to images[i].
	 */
	public static final List<Bitmap> list = new ArrayList<Bitmap>();
	private static EmojiMatchUtiles eu;
	private HashMap<String, Bitmap> hashMap;
	private Bitmap bitmap;
	private String[] images = null;

	private EmojiMatchUtiles() {
	}

	/**
	 * 获得单例模式的对象
	 * 
	 * @return
	 */
	public static EmojiMatchUtiles getEmojiMatchUtiles() {
		// Lazily created on the first call; later calls return the same instance and its shared
		// fields.
		if (eu == null) {
			eu = new EmojiMatchUtiles();
		}
		return eu;
	}

	/**
	 * get：将消息做匹配工作
	 * 
	 * @param context
	 * @param content
	 * @return
	 */
	public SpannableStringBuilder getSpan(Context context, String content,
			int textSize) {
		// Both matchers below work on this one builder, so the span sets from both passes end up
		// in the returned object.
		sb = new SpannableStringBuilder(content);
		// 数字标识的表情
		getNum(context, content, textSize);
		getChina(context, content, textSize);
		return sb;
	}

	/**
	 * 直接将选中的表情显示到输入框
	 * 
	 * @param context
	 * @param emojiStr
	 * @return
	 */
	public SpannableStringBuilder getInputSpan(Context context,
			String emojiStr, int textSize) {
		bitmap = getEmoji(context, emojiStr);
		// emojiStr must contain a dot; the name before it becomes the code, so "3_133.gif" gives
		// "{:3_133:}" and any other extension gives "[name]".
		int index = emojiStr.indexOf(".");
		String s;
		if (emojiStr.indexOf(".gif") != -1) {
			s = "{:" + emojiStr.substring(0, index) + ":}";
		} else {
			s = "[" + emojiStr.substring(0, index) + "]";
		}
		sb = new SpannableStringBuilder(s);
		if (bitmap != null) {
			ImageSpan imageSpan = new ImageSpan(context, bitmap);
			sb.setSpan(imageSpan, 0, s.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return sb;
	}

	/**
	 * 装换{:3_133:这样形式的字符串
	 * 
	 * @param context
	 * @param content
	 */
	private void getNum(Context context, String content, int textSize) {
		// Matches "{:" plus one digit, "_" and three digits, for example "{:3_133", seven
		// characters without the closing ":}".
		String regexEmoji = "\\{:\\d{1}_\\d{3}";
		Pattern patternEmoji = Pattern.compile(regexEmoji);
		Matcher matcherEmoji = patternEmoji.matcher(content);
		while (matcherEmoji.find()) {
			// Characters 2 to 7 drop the leading "{:", so "{:3_133" gives the key "3_133" and the
			// asset "3_133.gif".
			String key = matcherEmoji.group().substring(2, 7);
			// 判断输入的是否与表情码表相同

			bitmap = getEmoji(context, key + ".gif");
			if (bitmap != null) {
				Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap,
						textSize, textSize, true);
				ImageSpan imageSpan = new ImageSpan(context, scaleBitmap);
				try {
					// The span runs two characters past the match to cover the closing ":}", so
					// "{:3_133:}" at offset 0 gets span 0 to 9; if the text ends sooner, setSpan
					// throws and the code is left as text.
					sb.setSpan(imageSpan, matcherEmoji.start(),
							matcherEmoji.end() + 2,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				} catch (IndexOutOfBoundsException e) {
					Log.e("MyException", "表情匹配:上传了类似{:6_143:  这样的字符串");
				}
			}

		}

	}

	/**
	 * [大款]与表情匹配
	 * 
	 * @param context
	 * @param content
	 */
	private void getChina(Context context, String content, int textSize) {
		// Matches "[" plus one or more CJK ideographs, without the closing bracket.
		String regexEmoji = "\\[[\\u4e00-\\u9fa5]+";
		Pattern patternEmoji = Pattern.compile(regexEmoji);
		Matcher matcherEmoji = patternEmoji.matcher(content);
		while (matcherEmoji.find()) {
			String emojikey = matcherEmoji.group();
			String key = null;
			// Only matches of one to four ideographs get a key; longer runs leave key null and are
			// skipped.
			switch (emojikey.length()) {
			case 2:
				key = emojikey.substring(1, 2);
				break;
			case 3:
				key = emojikey.substring(1, 3);
				break;
			case 4:
				key = emojikey.substring(1, 4);
				break;
			case 5:
				key = emojikey.substring(1, 5);
				break;
			}

			if (key != null) {
				bitmap = getEmoji(context, key + ".png");
				if (bitmap != null) {
					ImageSpan imageSpan = new ImageSpan(context, bitmap);
					try {
						// End plus one covers the closing bracket, so "[大笑]" gets span 0 to 4.
						sb.setSpan(imageSpan, matcherEmoji.start(),
								matcherEmoji.end() + 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (IndexOutOfBoundsException e) {
						Log.e("MyException", "表情匹配:上传了类似[大笑  这样的字符串");
					}
				}
			}
		}

	}

	/**
	 * 获得一个表情码表数组
	 * 
	 * @param context
	 * @return
	 */
	public HashMap getMap(Context context) {
		setPuBu(context);
		// images is empty when the folder has no files, and then the map is returned unchanged.
		if (images.length > 0) {
			for (int i = 0; i < images.length; i++) {
				map.put(images[i], list.get(i));
			}
		}
		return map;
	}

	/**
	 * 获取原始batmap
	 * 
	 * @param context
	 * @param emojiStr
	 * @return
	 */
	public Bitmap getEmoji(Context context, String emojiStr) {

		AssetManager am = context.getAssets();

		InputStream open;
		try {
			// Asset paths are relative to the assets root, so names are looked up under "emoji/".
			open = am.open("emoji/" + emojiStr);
			BitmapFactory bf = new BitmapFactory();
			// decodeStream returns null for data it cannot decode, so callers check for null as
			// well as an exception.
			bitmap = bf.decodeStream(open);
			open.close();
			return bitmap;

		} catch (IOException e) {
			Log.e("MyIOException", e.toString());
		}
		return null;
	}

	/**
	 * 读取assets/emoji下的全部表情图片
	 * 
	 * @param context
	 */
	private void setPuBu(Context context) {

		AssetManager am = context.getAssets();
		try {
			images = am.list("emoji");
			for (int i = 0; i < images.length; i++) {
				String key = "emoji/" + images[i];
				try {
					InputStream open = am.open(key);
					BitmapFactory bf = new BitmapFactory();
					Bitmap bitmap = bf.decodeStream(open);
					list.add(bitmap);
					open.close();
				} catch (IOException e) {
					Log.e("MyIOException", e.toString());
					// A null placeholder keeps list positions aligned with images when one file
					// fails to open.
					list.add(null); //保持与images下标对应
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
