/*
 * Maps bracketed emotion codes such as "[:微笑]" to drawable resource ids and replaces those codes
 * in text with scaled inline images. getEmotionContent scans the text with a regex, looks up each
 * matched code through getImgByName, decodes the resource, scales it relative to the TextView's
 * text size, and sets an ImageSpan over the code. Lookups go by an emotion type constant;
 * EMOTION_CLASSIC_TYPE selects the classic table and every other value falls to the empty map or
 * the -1 result. The tables are public, static and mutable, so a change made through one caller is
 * seen by all others.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.quaveno.lzl.mgoldenbird.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * emoji表情
 */
public class EmotionUtiles {

	//空表情
    public static ArrayMap<String, Integer> EMPTY_MAP = new ArrayMap<>();
    //经典表情['key','value']

    //经典库
    public static final int EMOTION_CLASSIC_TYPE = 0x0001;
    /**
     * Keys keep the full "[:name]" form including brackets, exactly as getEmotionContent's regex
     * returns its match, so lookups need no trimming.
     */
    public static ArrayMap<String, Integer> EMOTION_CLASSIC_MAP = new ArrayMap<>();
    static {
        // Filled once when the class loads; names in a code must be CJK ideographs or word
        // characters for the text regex to find them.
        EMOTION_CLASSIC_MAP.put("[:呲牙]",R.drawable.e_001);
        EMOTION_CLASSIC_MAP.put("[:调皮]",R.drawable.e_002);
        EMOTION_CLASSIC_MAP.put("[:流汗]",R.drawable.e_003);
        EMOTION_CLASSIC_MAP.put("[:偷笑]",R.drawable.e_004);
        EMOTION_CLASSIC_MAP.put("[:再见]",R.drawable.e_005);
        EMOTION_CLASSIC_MAP.put("[:敲打]",R.drawable.e_006);
        EMOTION_CLASSIC_MAP.put("[:擦汗]",R.drawable.e_007);
        EMOTION_CLASSIC_MAP.put("[:猪头]",R.drawable.e_008);
        EMOTION_CLASSIC_MAP.put("[:玫瑰]",R.drawable.e_009);
        EMOTION_CLASSIC_MAP.put("[:流泪]",R.drawable.e_010);
        EMOTION_CLASSIC_MAP.put("[:大哭]",R.drawable.e_011);
        EMOTION_CLASSIC_MAP.put("[:嘘]",R.drawable.e_012);
        EMOTION_CLASSIC_MAP.put("[:抓狂]",R.drawable.e_014);
        EMOTION_CLASSIC_MAP.put("[:委屈]",R.drawable.e_015);
        EMOTION_CLASSIC_MAP.put("[:便便]",R.drawable.e_016);
        EMOTION_CLASSIC_MAP.put("[:炸弹]",R.drawable.e_017);
        EMOTION_CLASSIC_MAP.put("[:菜刀]",R.drawable.e_018);
        EMOTION_CLASSIC_MAP.put("[:可爱]",R.drawable.e_019);
        EMOTION_CLASSIC_MAP.put("[:色]",R.drawable.e_020);
        EMOTION_CLASSIC_MAP.put("[:害羞]",R.drawable.e_021);
        EMOTION_CLASSIC_MAP.put("[:得意]",R.drawable.e_022);
        EMOTION_CLASSIC_MAP.put("[:吐]",R.drawable.e_023);
        EMOTION_CLASSIC_MAP.put("[:微笑]",R.drawable.e_024);
        EMOTION_CLASSIC_MAP.put("[:发怒]",R.drawable.e_025);
        EMOTION_CLASSIC_MAP.put("[:尴尬]",R.drawable.e_026);
        EMOTION_CLASSIC_MAP.put("[:惊恐]",R.drawable.e_027);
        EMOTION_CLASSIC_MAP.put("[:囧]",R.drawable.e_028);
        EMOTION_CLASSIC_MAP.put("[:爱心]",R.drawable.e_029);
        EMOTION_CLASSIC_MAP.put("[:嘴唇]",R.drawable.e_030);
        EMOTION_CLASSIC_MAP.put("[:白眼]",R.drawable.e_031);
        EMOTION_CLASSIC_MAP.put("[:傲慢]",R.drawable.e_032);
        EMOTION_CLASSIC_MAP.put("[:难过]",R.drawable.e_033);
        EMOTION_CLASSIC_MAP.put("[:惊讶]",R.drawable.e_034);
        EMOTION_CLASSIC_MAP.put("[:疑问]",R.drawable.e_035);
        EMOTION_CLASSIC_MAP.put("[:睡]",R.drawable.e_036);
        EMOTION_CLASSIC_MAP.put("[:亲亲]",R.drawable.e_037);
        EMOTION_CLASSIC_MAP.put("[:憨笑]",R.drawable.e_038);
        EMOTION_CLASSIC_MAP.put("[:爱情]",R.drawable.e_039);
        EMOTION_CLASSIC_MAP.put("[:衰]",R.drawable.e_040);
        EMOTION_CLASSIC_MAP.put("[:撇嘴]",R.drawable.e_041);
        EMOTION_CLASSIC_MAP.put("[:阴险]",R.drawable.e_042);
        EMOTION_CLASSIC_MAP.put("[:奋斗]",R.drawable.e_043);
        EMOTION_CLASSIC_MAP.put("[:发呆]",R.drawable.e_044);
        EMOTION_CLASSIC_MAP.put("[:右哼哼]",R.drawable.e_045);
        EMOTION_CLASSIC_MAP.put("[:拥抱]",R.drawable.e_046);
        EMOTION_CLASSIC_MAP.put("[:坏笑]",R.drawable.e_047);
        EMOTION_CLASSIC_MAP.put("[:飞吻]",R.drawable.e_048);
        EMOTION_CLASSIC_MAP.put("[:鄙视]",R.drawable.e_049);
        EMOTION_CLASSIC_MAP.put("[:晕]",R.drawable.e_050);
        EMOTION_CLASSIC_MAP.put("[:悠闲]",R.drawable.e_051);
        EMOTION_CLASSIC_MAP.put("[:可怜]",R.drawable.e_052);
        EMOTION_CLASSIC_MAP.put("[:强]",R.drawable.e_053);
        EMOTION_CLASSIC_MAP.put("[:弱]",R.drawable.e_054);
        EMOTION_CLASSIC_MAP.put("[:握手]",R.drawable.e_055);
        EMOTION_CLASSIC_MAP.put("[:胜利]",R.drawable.e_056);
        EMOTION_CLASSIC_MAP.put("[:抱拳]",R.drawable.e_057);
        EMOTION_CLASSIC_MAP.put("[:凋谢]",R.drawable.e_058);
        EMOTION_CLASSIC_MAP.put("[:饭]",R.drawable.e_059);
        EMOTION_CLASSIC_MAP.put("[:蛋糕]",R.drawable.e_060);
        EMOTION_CLASSIC_MAP.put("[:西瓜]",R.drawable.e_061);
        EMOTION_CLASSIC_MAP.put("[:啤酒]",R.drawable.e_062);
        EMOTION_CLASSIC_MAP.put("[:瓢虫]",R.drawable.e_063);
        EMOTION_CLASSIC_MAP.put("[:勾引]",R.drawable.e_064);
        // Latin names such as OK are matched through the \w part of the regex, so they work the
        // same as CJK names.
        EMOTION_CLASSIC_MAP.put("[:OK]",R.drawable.e_065);
        EMOTION_CLASSIC_MAP.put("[:爱你]",R.drawable.e_066);
        EMOTION_CLASSIC_MAP.put("[:咖啡]",R.drawable.e_067);
        EMOTION_CLASSIC_MAP.put("[:月亮]",R.drawable.e_068);
        EMOTION_CLASSIC_MAP.put("[:刀]",R.drawable.e_069);
        EMOTION_CLASSIC_MAP.put("[:发抖]",R.drawable.e_070);
        EMOTION_CLASSIC_MAP.put("[:差劲]",R.drawable.e_071);
        EMOTION_CLASSIC_MAP.put("[:拳头]",R.drawable.e_072);
        EMOTION_CLASSIC_MAP.put("[:心碎]",R.drawable.e_073);
        EMOTION_CLASSIC_MAP.put("[:太阳]",R.drawable.e_074);
        EMOTION_CLASSIC_MAP.put("[:骷髅]",R.drawable.e_077);
        EMOTION_CLASSIC_MAP.put("[:挥手]",R.drawable.e_078);
        EMOTION_CLASSIC_MAP.put("[:闪电]",R.drawable.e_079);
        EMOTION_CLASSIC_MAP.put("[:饥饿]",R.drawable.e_080);
        EMOTION_CLASSIC_MAP.put("[:困]",R.drawable.e_081);
        EMOTION_CLASSIC_MAP.put("[:咒骂]",R.drawable.e_082);
        EMOTION_CLASSIC_MAP.put("[:抠鼻]",R.drawable.e_084);
        EMOTION_CLASSIC_MAP.put("[:鼓掌]",R.drawable.e_085);
        EMOTION_CLASSIC_MAP.put("[:糗大了]",R.drawable.e_086);
        EMOTION_CLASSIC_MAP.put("[:左哼哼]",R.drawable.e_087);
        EMOTION_CLASSIC_MAP.put("[:哈欠]",R.drawable.e_088);
        EMOTION_CLASSIC_MAP.put("[:快哭了]",R.drawable.e_089);
        EMOTION_CLASSIC_MAP.put("[:吓]",R.drawable.e_090);
        EMOTION_CLASSIC_MAP.put("[:篮球]",R.drawable.e_091);
        EMOTION_CLASSIC_MAP.put("[:乒乓]",R.drawable.e_092);
        EMOTION_CLASSIC_MAP.put("[:NO]",R.drawable.e_093);
        EMOTION_CLASSIC_MAP.put("[:跳跳]",R.drawable.e_094);
        EMOTION_CLASSIC_MAP.put("[:怄火]",R.drawable.e_095);
        EMOTION_CLASSIC_MAP.put("[:转圈圈]",R.drawable.e_096);
        EMOTION_CLASSIC_MAP.put("[:闭嘴]",R.drawable.e_105);
    }


    /**
     * 获取对应表情资源的map
     * @param EmotionType 表情主题类型
     */
    public static ArrayMap<String,Integer> getEmojiMap (int EmotionType){
    	ArrayMap<String,Integer> EmojiMap;
        // The returned map is the shared static instance itself, so adding or removing entries
        // through it changes the table for every caller.
        switch (EmotionType){
            case EMOTION_CLASSIC_TYPE:
                EmojiMap = EMOTION_CLASSIC_MAP;
                break;
            //在这里可添加更多的表情主题类型
            default:
                // An unknown type gets the shared empty map instead of null, so callers can
                // iterate without a null check.
                EmojiMap =EMPTY_MAP;
        }
        return EmojiMap;
    }

    /**
     * 根据表情类型获取对应的图片资源id
     * @param EmotionType 表情主题类型
     * @param imgName 图片名称["key"]形式
     * @return catch 到了就返回对应的资源id，catch不到返回-1
     */
    public static int getImgByName(int EmotionType, String imgName){
    	Integer integer = null;
        // Only the classic type does a lookup; any other type leaves integer null and logs an
        // error.
        switch (EmotionType){
            case EMOTION_CLASSIC_TYPE:
                integer = EMOTION_CLASSIC_MAP.get(imgName);
                break;
            //在这里可添加更多的表情主题类型
            default:
                LogUtils.e("the emojiMap is null!! Handle Yourself ");
                break;
        }
        // Both a missing key and an unsupported type give -1, so callers cannot tell them apart
        // from this value.
        return integer == null ? -1 : integer;
    }

    /**
     * 获取文字中的表情转换为表情图片的SpannableString
     * @param emotion_map_type 选择加载的Emotion的类型
     * @param context 上下文
     * @param tv 待设置的TextView
     * @param source 原内容
     */
    public static SpannableString getEmotionContent(final int emotion_map_type,
                                                    final Context context, final TextView tv, String source) {

        // Spans are set directly on this copy of source; the TextView is used only to read the
        // text size.
        SpannableString spannableString = new SpannableString(source);

        Resources res = context.getResources();

        // Matches "[:" then one or more CJK ideographs or word characters then "]", so "[:呲牙]" and
        // "[:OK]" match while "[呲牙]" does not.
        String regexEmotion = "\\[:([\u4E00-\u9FA5\\w])+\\]";
        Pattern patternEmotion = Pattern.compile(regexEmotion);
        // The matcher runs over the spannable itself; setting spans does not change its
        // characters, so match offsets remain valid while the loop continues.
        Matcher matcherEmotion = patternEmotion.matcher(spannableString);
        while (matcherEmotion.find()) {
            // 获取匹配到的具体字符
            String key = matcherEmotion.group();
            // 匹配字符串的开始位置
            int start = matcherEmotion.start();
            // 利用表情名字获取到对应的图片
            Integer imgRes = EmotionUtiles.getImgByName(emotion_map_type, key);
            if (imgRes != null) {
                // 压缩表情图片
                int size = (int) tv.getTextSize()*13/10;

                Bitmap bitmap = BitmapFactory.decodeResource(res, imgRes);
                if (bitmap!=null) {
                    // The side is the text size truncated to int and then scaled by 13/10 in
                    // integer math, so a text size of 42.5 gives 42 * 13 / 10 = 54 pixels square.
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);

                    ImageSpan span = new ImageSpan(context, scaleBitmap);
                    // The span covers exactly the matched code, from start to start plus the key
                    // length, which is the match end.
                    spannableString.setSpan(span, start, start + key.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }
        return spannableString;
    }

}
