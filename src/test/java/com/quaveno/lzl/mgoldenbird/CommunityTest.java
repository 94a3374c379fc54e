/*
 * Tests the community feed, post detail, new-post, per-user-post and collection screens under
 * Robolectric, checking both the rendered rows and the server's copy of posts through the api(...)
 * helper. Each test logs in, opens a screen, clicks views and then compares the UI with JSON
 * fetched from the list and comment endpoints. The tests rely on fixed starting data: post 112 is
 * the newest, with two top-level comments and two replies (comment_num 4), and post 109, at feed
 * row 3, belongs to the logged-in user 3. The private helpers are shared steps: feed opens the
 * tab, post and waitForPost read the server, sendComment drives the comment dialog, and openDetail
 * opens a post.
 */
package com.quaveno.lzl.mgoldenbird;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommunityBean;
import com.quaveno.lzl.mgoldenbird.ui.activity.MainActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.community.ImageDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.community.IssueActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.community.PostDetailActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.community.UserIssueActivity;
import com.quaveno.lzl.mgoldenbird.ui.view.home.MyCollectActivity;
import com.quaveno.lzl.mgoldenbird.widget.NineGridTestLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityTest extends AppTestBase {
    /**
     * Switches MainActivity to the community tab (index 3), runs pending work, and waits for
     * exactly ten rows, which is the first page size the list endpoint uses (list_row=10). The
     * RecyclerView is returned so callers can keep reading it after later loads change its count.
     */
    private static RecyclerView feed(MainActivity main) {
        main.setTab(3);
        idle();
        RecyclerView rv = main.findViewById(R.id.community_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        return rv;
    }

    /**
     * Scans pages 1 and 2 of the public feed (is_self=0, ten rows each) for the entry whose
     * dynamic_id equals id. It returns that JSON object, or null when no entry among those twenty
     * matches; deletingOwnPost... relies on the null to confirm post 109 is gone.
     */
    private static JsonObject post(int id) throws Exception {
        for (int page = 1; page <= 2; page++) {
            JsonArray list = api("api/dynamic/getDynamicList?is_self=0&list_row=10&page=" + page, null)
                    .getAsJsonObject("data").getAsJsonArray("list");
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAsJsonObject().get("dynamic_id").getAsInt() == id) {
                    return list.get(i).getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Waits until the server's copy of a post, as the feed lists it, meets the condition. */
    private static void waitForPost(int id, Predicate<JsonObject> condition) {
        // Each poll fetches the post from the server again. A checked exception from post is
        // rethrown as AssertionError so the lambda can throw it. A null result is passed to the
        // condition as it is, so the condition's get call would throw NullPointerException.
        waitUntil(() -> {
            try {
                return condition.test(post(id));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Types a comment into the bottom emoji dialog, with one emoji from its pages, and sends it. */
    private static void sendComment(String text) {
        // Uses the dialog opened most recently, so a comment button must be clicked just before
        // this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.post_detail_comment_dialog_input_edit);
        input.setText(text);
        // The emoji checkbox fills the pager, and its pages are attached only after that. The wait
        // is needed before the first cell of the first page can be clicked, which appends one
        // emoji to the text. The stored content then carries an emoji token, which the post-detail
        // test strips with a regex.
        dialog.findViewById(R.id.post_detail_comment_dialog_emoji_cb).performClick();
        android.support.v4.view.ViewPager emoji = dialog.findViewById(R.id.post_detail_comment_dialog_emoji_viewpager);
        waitUntil(() -> emoji.getChildCount() > 0);
        ((android.view.ViewGroup) emoji.getChildAt(0)).getChildAt(0).performClick();
        dialog.findViewById(R.id.post_detail_comment_dialog_send_button).performClick();
    }

    /**
     * Covers first-page rendering, image and author navigation, and paging. The first load-more
     * adds page two (10 + 2 = 12), the second adds nothing, and a refresh reloads page one only,
     * so the count returns to 10.
     */
    @Test
    public void feedShowsPostsPagesAndOpensImagesAndAuthors() {
        MainActivity main = login("13800000003");
        RecyclerView rv = feed(main);
        View newest = row(rv, 0);
        assertTrue(texts(newest).contains("感谢大家的支持！"));
        assertTrue(texts(newest).contains("孙磊"));
        TextView comments = newest.findViewById(R.id.community_user_operate_comment_tv);
        assertEquals("4", comments.getText().toString());
        View withEmoji = row(rv, 8);
        TextView content = withEmoji.findViewById(R.id.community_rv_item_content_text);
        // The post at row 8 renders exactly one emoji as an ImageSpan inside its content text.
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
        // The nine-grid gets one child per picture: one for row 3 and three for row 1.
        NineGridTestLayout grid = row(rv, 3).findViewById(R.id.community_rv_item_ninegridtestlayout);
        assertEquals(1, grid.getChildCount());
        NineGridTestLayout three = row(rv, 1).findViewById(R.id.community_rv_item_ninegridtestlayout);
        assertEquals(3, three.getChildCount());
        // Tapping the third picture (index 2) sends image_index 2. The viewer's counter is
        // 1-based, so it shows "3/3".
        three.getChildAt(2).performClick();
        Intent image = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(2, image.getIntExtra("image_index", -1));
        ImageDetailActivity viewer = start(ImageDetailActivity.class, image);
        assertEquals("3/3", text(viewer, R.id.image_detail_page));

        // Tapping the newest post's head view opens that author's posts with user_id 6.
        row(rv, 0).findViewById(R.id.community_issue_info_headview).performClick();
        Intent author = shadowOf(main).getNextStartedActivity();
        assertEquals(UserIssueActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(6, author.getIntExtra("user_id", -1));

        SmartRefreshLayout refresh = main.findViewById(R.id.community_refresh);
        refresh.autoLoadMore();
        waitUntil(() -> rv.getAdapter().getItemCount() == 12);
        refresh.autoLoadMore();
        idle();
        // After two load-mores have found nothing left, autoLoadMore returns false, so no further
        // load starts.
        assertFalse(refresh.autoLoadMore());
        refresh.autoRefresh();
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void likeCollectCommentAndShareFromTheFeed() throws Exception {
        MainActivity main = login("13800000003");
        RecyclerView rv = feed(main);
        View newest = row(rv, 0);
        TextView likes = newest.findViewById(R.id.community_user_operate_dianzan_number);
        // With zero likes the label shows a placeholder word instead of "0". Tapping the root
        // shows "1" at once, and waitForPost then checks that the server's zan_num matches.
        assertEquals("点赞", likes.getText().toString());
        newest.findViewById(R.id.community_operate_like_root).performClick();
        assertEquals("1", likes.getText().toString());
        waitForPost(112, p -> p.get("zan_num").getAsInt() == 1);
        // Tapping the checkbox itself, not the root, takes the like back, so both views toggle the
        // same state.
        newest.findViewById(R.id.community_user_operate_dianzan_cb).performClick();
        assertEquals("点赞", likes.getText().toString());
        waitForPost(112, p -> p.get("zan_num").getAsInt() == 0);

        TextView collects = newest.findViewById(R.id.community_user_operate_collect_number);
        newest.findViewById(R.id.community_operate_collect_root).performClick();
        assertEquals("1", collects.getText().toString());
        // The server marks a collected post by giving it a non-empty collect_id.
        waitForPost(112, p -> p.get("collect_id").getAsString().length() > 0);

        // This opens the comment dialog that sendComment drives. Sending raises post 112's
        // comment_num from 4 to 5.
        newest.findViewById(R.id.community_operate_comment_root).performClick();
        sendComment("写得好");
        waitForToast("评论成功");
        assertEquals(5, post(112).get("comment_num").getAsInt());

        // Each share choice needs the popup opened again. The QQ and Weibo choices start an
        // activity whose EXTRA_TEXT ends with the post link for id 112. The WeChat choice is only
        // clicked and its result is not checked.
        newest.findViewById(R.id.community_operate_share_root).performClick();
        clickInPopup(R.id.share_qq_root);
        Intent qq = shadowOf(main).getNextStartedActivity();
        assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://shop.example/dynamic/112"));
        newest.findViewById(R.id.community_operate_share_root).performClick();
        clickInPopup(R.id.share_sina_wb_root);
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("https://shop.example/dynamic/112"));
        newest.findViewById(R.id.community_operate_share_root).performClick();
        clickInPopup(R.id.share_wechat_friend_root);
    }

    /**
     * The bar button is clicked on every round to reopen the plus popup. Item i must start
     * targets[i], so the two arrays must stay in the same order.
     */
    @Test
    public void plusMenuOpensNewPostMyPostsAndCollection() {
        MainActivity main = login("13800000003");
        feed(main);
        Class<?>[] targets = {IssueActivity.class, UserIssueActivity.class, MyCollectActivity.class};
        int[] items = {R.id.community_options_issue_post_ll, R.id.community_options_my_issue_ll, R.id.community_options_collect_post_ll};
        for (int i = 0; i < items.length; i++) {
            click(main, R.id.common_bar_button);
            clickInPopup(items[i]);
            assertEquals(targets[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Clicks the row, checks that the next started intent targets PostDetailActivity, and starts
     * that activity with the same intent so it gets the extras the feed supplied.
     */
    private static PostDetailActivity openDetail(MainActivity main, RecyclerView rv, int position) {
        clickRow(rv, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
        return start(PostDetailActivity.class, intent);
    }

    /**
     * The detail list holds the post header at row 0 and one row per top-level comment, so three
     * rows means two comments. Deleting own reply lowers comment_num from 4 to 3, which shows that
     * replies count toward it.
     */
    @Test
    public void postDetailShowsCommentsRepliesAndDeletesOwnReply() throws Exception {
        MainActivity main = login("13800000003");
        PostDetailActivity detail = openDetail(main, feed(main), 0);
        RecyclerView rv = detail.findViewById(R.id.post_detail_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        View first = row(rv, 1);
        assertTrue(texts(first).contains("支持！"));
        RecyclerView replies = first.findViewById(R.id.post_detail_comment_item_recyclerview);
        // The nested reply list may have no adapter until its row is bound, so null is checked
        // first.
        waitUntil(() -> replies.getAdapter() != null && replies.getAdapter().getItemCount() == 2);
        TextView mine = row(replies, 1).findViewById(R.id.comment_below_reply_tv);
        // A reply reads replier, the reply word, the target, a colon, then the content. It carries
        // one ClickableSpan per name, and the second (the target) opens user 6.
        assertEquals("王芳回复孙磊:一起加油", mine.getText().toString());
        ClickableSpan[] names = ((Spanned) mine.getText()).getSpans(0, mine.length(), ClickableSpan.class);
        assertEquals(2, names.length);
        names[1].onClick(mine);
        assertEquals(6, shadowOf(detail).getNextStartedActivity().getIntExtra("user_id", -1));

        // Tapping own reply shows the operate popup whose single item deletes it.
        mine.performClick();
        clickInPopup(R.id.pop_operate_tv);
        waitForToast("删除成功");
        assertEquals(3, post(112).get("comment_num").getAsInt());

        row(rv, 1).findViewById(R.id.post_detail_comment_item_comment).performClick();
        sendComment("同意");
        waitForToast("评论成功");
        // One reply was deleted and one added, so the reply list is back to two.
        waitUntil(() -> replies.getAdapter().getItemCount() == 2);
        // A top-level comment from the bottom bar adds a list row: header + 3 comments = 4.
        click(detail, R.id.community_user_operate_comment_root);
        sendComment("好");
        waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        // The server has three top-level comments. The new reply sits at index 1 of the first
        // comment's son_list, and its emoji token (matched by \[:.*\]) is removed before the text
        // is compared.
        JsonArray stored = api("api/dynamic/getCommentList", "dynamic_id=112&page=1&list_rows=10").getAsJsonObject("data").getAsJsonArray("list");
        assertEquals(3, stored.size());
        assertEquals("同意", stored.get(0).getAsJsonObject().getAsJsonArray("son_list").get(1).getAsJsonObject().get("content").getAsString()
                .replaceAll("\\[:.*\\]", ""));
    }

    /**
     * Liking inside the detail returns result 1008 with the changed ListBean. Deleting own post
     * 109 after confirming finishes with result 1013.
     */
    @Test
    public void deletingOwnPostAndLikingInDetailReturnToTheFeed() throws Exception {
        MainActivity main = login("13800000003");
        RecyclerView rv = feed(main);
        PostDetailActivity other = openDetail(main, rv, 0);
        click(other, R.id.community_operate_like_root);
        waitForPost(112, p -> p.get("zan_num").getAsInt() == 1);
        click(other, R.id.common_bar_back);
        assertEquals(1008, shadowOf(other).getResultCode());
        // The returned bean already carries the new like count, so the feed can update its row
        // without reloading.
        CommunityBean.DataBean.ListBean changed = (CommunityBean.DataBean.ListBean) shadowOf(other).getResultIntent().getSerializableExtra("community_post_detail");
        assertEquals(1, changed.getZan_num());

        PostDetailActivity own = openDetail(main, rv, 3);
        RecyclerView ownRv = own.findViewById(R.id.post_detail_recyclerview);
        View delete = row(ownRv, 0).findViewById(R.id.community_issue_info_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting needs confirmation in an alert, and only the right button confirms.
        assertEquals("确认删除这条动态吗?", ((TextView) popup().findViewById(R.id.my_alert_dialog_title)).getText().toString());
        clickInPopup(R.id.my_alert_dialog_right_button);
        waitUntil(own::isFinishing);
        assertEquals(1013, shadowOf(own).getResultCode());
        assertEquals(null, post(109));
        Intent request = new Intent(main, PostDetailActivity.class);
        // The detail was started through start rather than through main, so the test feeds its
        // result to the community fragment (tag "3") itself with request code 1007. The fragment
        // then drops the deleted row and the feed goes from 10 to 9.
        main.getSupportFragmentManager().findFragmentByTag("3").onActivityResult(1007, 1013, shadowOf(own).getResultIntent());
        idle();
        assertEquals(9, rv.getAdapter().getItemCount());
        assertFalse(texts(row(rv, 3)).contains("普洱越陈越香"));
    }

    /**
     * The send button stays disabled until text is typed. The first picture cell opens a popup,
     * and its first option launches an ACTION_GET_CONTENT picker.
     */
    @Test
    public void newPostUploadsPictureAndShowsInFeed() throws Exception {
        MainActivity main = login("13800000003");
        IssueActivity issue = start(IssueActivity.class);
        View send = issue.findViewById(R.id.common_bar_button);
        assertFalse(send.isEnabled());
        type(issue, R.id.issue_edit, "新到的红茶");
        assertTrue(send.isEnabled());

        RecyclerView pictures = issue.findViewById(R.id.issue_recyclerview);
        row(pictures, 0).findViewById(R.id.issue_rv_item_image).performClick();
        clickInPopup(R.id.picture_selector_popup_first);
        Intent pick = shadowOf(issue).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Real image bytes are fetched into the cache dir and returned as a file Uri. The picture
        // list grows from one cell to two.
        File photo = new File(issue.getCacheDir(), "tea.png");
        try (FileOutputStream out = new FileOutputStream(photo); java.io.InputStream in = new URL("https://shop.example/images/tea.png").openStream()) {
            out.write(in.readAllBytes());
        }
        shadowOf(issue).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil(() -> pictures.getAdapter().getItemCount() == 2);

        // Posting finishes with result 1006, and the user's own list (is_self=1) then has the new
        // post first.
        click(issue, R.id.common_bar_button);
        waitForToast("发表成功");
        assertEquals(1006, shadowOf(issue).getResultCode());
        JsonObject newest = api("api/dynamic/getDynamicList?is_self=1&list_row=10&page=1", null)
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("新到的红茶", newest.get("content").getAsString());
        String url = newest.getAsJsonArray("images").get(0).getAsString();
        // The upload URL must match the expected upload path, and the served file's length must
        // equal the local photo's, which shows the bytes arrived unchanged.
        assertTrue(url.matches("https://shop.example/uploads/Community\\d+0"));
        HttpURLConnection image = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, image.getResponseCode());
        assertEquals(photo.length(), image.getContentLengthLong());

        RecyclerView rv = feed(main);
        assertTrue(texts(row(rv, 0)).contains("新到的红茶"));
        assertEquals(1, ((NineGridTestLayout) row(rv, 0).findViewById(R.id.community_rv_item_ninegridtestlayout)).getChildCount());
    }

    /**
     * User 3 is the logged-in user and sees delete on own posts; two posts become one after
     * deleting. For user 5 the delete view is GONE. User 8 has no posts, so the list holds a
     * single empty-state row with the no-data string.
     */
    @Test
    public void userPostsShowOnlyThatUserAndEmptyState() {
        login("13800000003");
        UserIssueActivity own = start(UserIssueActivity.class, new Intent().putExtra("user_id", 3));
        RecyclerView rv = own.findViewById(R.id.user_issue_recyclerview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("王芳", text(own, R.id.user_issue_name));
        View delete = row(rv, 0).findViewById(R.id.community_issue_info_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        clickInPopup(R.id.my_alert_dialog_right_button);
        waitForToast("删除成功");
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);

        UserIssueActivity other = start(UserIssueActivity.class, new Intent().putExtra("user_id", 5));
        RecyclerView otherRv = other.findViewById(R.id.user_issue_recyclerview);
        waitUntil(() -> otherRv.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, row(otherRv, 0).findViewById(R.id.community_issue_info_delete).getVisibility());

        UserIssueActivity none = start(UserIssueActivity.class, new Intent().putExtra("user_id", 8));
        RecyclerView noneRv = none.findViewById(R.id.user_issue_recyclerview);
        waitUntil(() -> noneRv.getAdapter().getItemCount() == 1);
        assertEquals(none.getString(R.string.no_invite_record_data), ((TextView) row(noneRv, 0).findViewById(R.id.no_data_2_tv)).getText().toString());
    }

    /**
     * Uncollecting from the collection removes that row both locally and on the server (list size
     * 1). Liking from the same list sets post 102's zan_id.
     */
    @Test
    public void collectionListsCollectedPostsAndDropsUncollected() throws Exception {
        login("13800000003");
        MyCollectActivity collection = start(MyCollectActivity.class);
        RecyclerView rv = collection.findViewById(R.id.my_collect_recycleview);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(rv, 0)).contains("周末去茶园采茶"));
        row(rv, 0).findViewById(R.id.community_operate_collect_root).performClick();
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(rv, 0)).contains("蜂蜜拌酸奶，早餐好选择"));
        assertEquals(1, api("api/dynamic/getCollectList?page=1&list_rows=10", null).getAsJsonObject("data").getAsJsonArray("list").size());
        row(rv, 0).findViewById(R.id.community_operate_like_root).performClick();
        waitForPost(102, p -> p.get("zan_id").getAsString().length() > 0);
    }

    /** Binds the row that shows a post without text to the post at next, as recycling does. */
    private static void rebindShowsText(RecyclerView rv, int next) {
        // Row 0 must show a post without text, which the content view's GONE state confirms. The
        // feed and user-post layouts use different ids for that view, hence the fallback. Binding
        // the same holder to a post with text must make the view VISIBLE again, so a hidden view
        // is not reused hidden.
        RecyclerView.ViewHolder holder = rv.findContainingViewHolder(row(rv, 0));
        TextView content = holder.itemView.findViewById(R.id.community_rv_item_content_text);
        if (content == null) {
            content = holder.itemView.findViewById(R.id.user_issue_rv_item_content_tv);
        }
        assertEquals(View.GONE, content.getVisibility());
        rv.getAdapter().bindViewHolder(holder, next);
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void aRecycledRowShowsTheTextOfThePostItNowShows() throws Exception {
        MainActivity main = login("13800000003");
        // Creates a post with empty content and no images (state 0 means accepted), then collects
        // it so it appears in all three lists. In the feed it is newest, pushing the former newest
        // to row 1. The own and collected lists each grow from 2 to 3.
        assertEquals(0, api("api/dynamic/addDynamic", "content=&images=").get("state").getAsInt());
        int empty = api("api/dynamic/getDynamicList?is_self=1&list_row=10&page=1", null).getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("dynamic_id").getAsInt();
        api("api/dynamic/collect", "dynamic_id=" + empty);
        RecyclerView rv = feed(main);
        waitUntil(() -> texts(row(rv, 1)).contains("感谢大家的支持！"));
        rebindShowsText(rv, 1);

        UserIssueActivity own = start(UserIssueActivity.class, new Intent().putExtra("user_id", 3));
        RecyclerView ownRv = own.findViewById(R.id.user_issue_recyclerview);
        waitUntil(() -> ownRv.getAdapter().getItemCount() == 3);
        rebindShowsText(ownRv, 1);

        MyCollectActivity collection = start(MyCollectActivity.class);
        RecyclerView collected = collection.findViewById(R.id.my_collect_recycleview);
        waitUntil(() -> collected.getAdapter().getItemCount() == 3);
        rebindShowsText(collected, 1);
    }

    /**
     * Registers a user under user 3 whose name contains a percent sign and approves the newest
     * invite record. From that user's device, the test replies to comment 502, addressed to user
     * 6. The reply then shows third, with the name and its percent sign unchanged.
     */
    @Test
    public void firstReplyToACommentAndRepliesByNamesWithPercentShow() throws Exception {
        MainActivity main = login("13800000003");
        register(3, "13800000009", "100%好茶");
        JsonArray records = api("api/user/getProxyInviteLog?page=1", null).getAsJsonObject("data").getAsJsonArray("list");
        String id = records.get(records.size() - 1).getAsJsonObject().get("user_id").getAsString();
        api("api/user/checkReg", "user_id=" + id + "&is_shenhe=1");
        // The form body is URL-encoded so the non-ASCII content survives.
        server("api/dynamic/addComment", keyOf(otherDevice("13800000009")), "dynamic_id=112&content=" + URLEncoder.encode("好", "UTF-8") + "&parent_id=502&ruser_id=6");
        RecyclerView rv = feed(main);
        PostDetailActivity detail = openDetail(main, rv, 0);
        RecyclerView comments = detail.findViewById(R.id.post_detail_recyclerview);
        waitUntil(() -> comments.getAdapter().getItemCount() == 3);
        RecyclerView replies = row(comments, 1).findViewById(R.id.post_detail_comment_item_recyclerview);
        waitUntil(() -> replies.getAdapter() != null && replies.getAdapter().getItemCount() == 3);
        assertEquals("100%好茶回复孙磊:好", ((TextView) row(replies, 2).findViewById(R.id.comment_below_reply_tv)).getText().toString());

        // Post 109 has one comment and no replies, so its nested list is GONE. The first reply
        // must show it with one item.
        PostDetailActivity withoutReplies = openDetail(main, rv, 3);
        RecyclerView list = withoutReplies.findViewById(R.id.post_detail_recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView none = row(list, 1).findViewById(R.id.post_detail_comment_item_recyclerview);
        assertEquals(View.GONE, none.getVisibility());
        row(list, 1).findViewById(R.id.post_detail_comment_item_comment).performClick();
        sendComment("同意");
        waitForToast("评论成功");
        waitUntil(() -> none.getAdapter() != null && none.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    /**
     * Each list starts one page short of its total, and a failed load-more must be retried. Feed:
     * 10 then 12. Own posts: 2 + 9 = 11, shown as 10 then 11. Collection: 2 + 9 = 11, likewise.
     * Comments on post 112: 2 + 9 = 11, so header + 10 = 11 rows, then 12.
     */
    @Test
    public void aLoadMoreThatFailsIsAskedForAgain() throws Exception {
        MainActivity main = login("13800000003");
        RecyclerView rv = feed(main);
        loadMoreAfterAFailure(main.findViewById(R.id.community_refresh), rv, 12);

        for (int i = 0; i < 9; i++) {
            api("api/dynamic/addDynamic", "content=" + i + "&images=");
        }
        UserIssueActivity own = start(UserIssueActivity.class, new Intent().putExtra("user_id", 3));
        RecyclerView ownRv = own.findViewById(R.id.user_issue_recyclerview);
        waitUntil(() -> ownRv.getAdapter().getItemCount() == 10);
        loadMoreAfterAFailure(own.findViewById(R.id.user_issue_refresh), ownRv, 11);

        for (int id : new int[]{101, 103, 104, 106, 107, 108, 109, 110, 111}) {
            api("api/dynamic/collect", "dynamic_id=" + id);
        }
        MyCollectActivity collection = start(MyCollectActivity.class);
        RecyclerView collected = collection.findViewById(R.id.my_collect_recycleview);
        waitUntil(() -> collected.getAdapter().getItemCount() == 10);
        loadMoreAfterAFailure(collection.findViewById(R.id.my_collect_refresh), collected, 11);

        for (int i = 0; i < 9; i++) {
            api("api/dynamic/addComment", "dynamic_id=112&content=" + i);
        }
        PostDetailActivity detail = openDetail(main, rv, 0);
        RecyclerView comments = detail.findViewById(R.id.post_detail_recyclerview);
        waitUntil(() -> comments.getAdapter().getItemCount() == 11);
        loadMoreAfterAFailure(detail.findViewById(R.id.post_detail_refresh), comments, 12);
    }

    /**
     * Two quick taps in the feed cancel each other and leave the placeholder label. In post 111's
     * detail, like and collect are each tapped twice.
     */
    @Test
    public void aQuickSecondTapTakesTheLikeBack() throws Exception {
        MainActivity main = login("13800000003");
        RecyclerView rv = feed(main);
        View newest = row(rv, 0);
        newest.findViewById(R.id.community_operate_like_root).performClick();
        newest.findViewById(R.id.community_operate_like_root).performClick();
        assertEquals("点赞", ((TextView) newest.findViewById(R.id.community_user_operate_dianzan_number)).getText().toString());
        PostDetailActivity detail = openDetail(main, rv, 1);
        click(detail, R.id.community_operate_like_root);
        click(detail, R.id.community_operate_collect_root);
        click(detail, R.id.community_operate_like_root);
        click(detail, R.id.community_operate_collect_root);
        // The sleep gives any delayed requests time to reach the server. Post 112 ends with zero
        // likes, post 111 keeps its two likes, and it has no collects.
        Thread.sleep(1200);
        idle();
        assertEquals(0, post(112).get("zan_num").getAsInt());
        assertEquals(2, post(111).get("zan_num").getAsInt());
        assertEquals(0, post(111).get("collect_num").getAsInt());
    }
}
