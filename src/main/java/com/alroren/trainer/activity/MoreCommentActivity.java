/*
 * Shows a pull-to-refresh list of comments fetched page by page from
 * common/comment/getProductComments, with the current user sent as both requester and target. The
 * first page is requested from loadViewLayout, and onRefresh and onLoadMore post further requests
 * after a one-second delay. Each response is parsed by CommentParser and appended through the
 * adapter. Its size decides hasMore and whether the list offers loading more. Requests after page
 * one also send recentTime, the modify time of the last comment in the latest full page.
 */
package com.alroren.trainer.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.adapter.MoreCommentAdapter;
import com.alroren.trainer.model.MoreComment;
import com.alroren.trainer.parser.CommentParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.view.XListView;
import com.alroren.trainer.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 评价列表
 */
public class MoreCommentActivity extends BaseActivity implements XListView.IXListViewListener {
    private ImageView ivBack;
    private Engine engine;
    private TextView tvTitle;
    private XListView listView;
    private MoreCommentAdapter adapter;
    private ArrayList<MoreComment> comments;
    /**
     * Used both as the requested page size and as the threshold that decides whether more pages
     * exist.
     */
    private int pageSize = 20;  // 每页请求数量
    private int pageIndex = 1;  // 请求页码
    /**
     * This field is static, so every instance of this activity shares it and it survives between
     * visits. It is sent only for pages after the first.
     */
    public static String recentTime = "";       // 最近查询时间
    /**
     * onLoadMore requests the next page only while this is true.
     */
    private boolean hasMore = false;            // 是否有更多数据

    private Handler mHandler;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_comment_list);
        mHandler = new Handler();

        engine = Engine.getInstance();
        // 获取评价列表
        getMoreComments(pageIndex, pageSize); // 请求第一页数据
        comments = new ArrayList<MoreComment>();
        // The adapter is built on the same list that the first-page and refresh paths clear.
        adapter = new MoreCommentAdapter(MoreCommentActivity.this, comments);

    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.back_img);
        listView = (XListView) findViewById(R.id.comment_list);
        // Loading more starts disabled and is switched on only after a full page arrives.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this, 1);
        listView.setAdapter(adapter);
        tvTitle = (TextView) findViewById(R.id.title_tv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 获取更多评论
     */
    private void getMoreComments(final int pageIndex, int pageSize) {
        // The final pageIndex parameter, not the field, is captured by the callback, so each
        // response is handled for the page it was requested for.
        RequestVo vo = new RequestVo();
        vo.context = this;
        vo.requestUrl = "common/comment/getProductComments";
        vo.jsonParser = new CommentParser();
        vo.requestDataMap = new HashMap<String, Object>();
        vo.requestDataMap.put("token", engine.getToken(MoreCommentActivity.this));
        vo.requestDataMap.put("userId", engine.getUserId(MoreCommentActivity.this));

        vo.requestDataMap.put("targetUserId", engine.getUserId(MoreCommentActivity.this));
        // Page numbers and sizes go as strings; for example, 2 becomes "2".
        vo.requestDataMap.put("pageIndex", new StringBuilder().append(pageIndex).toString());
        vo.requestDataMap.put("pageSize", new StringBuilder().append(pageSize).toString());

        // Page one starts fresh without recentTime, while later pages send the time saved from the
        // previous full page.
        if (pageIndex != 1) {
            vo.requestDataMap.put("recentTime", recentTime);
        }

        super.getDataFromServer(vo, new DataCallback<Object>() {

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                // A String result is ignored here without any message.
                if (!(paramObject instanceof String)) {
                    // A first-page response replaces the list rather than adding to it.
                    if (pageIndex == 1) {
                        comments.clear();
                    }
                    @SuppressWarnings("unchecked")
                    ArrayList<MoreComment> serviceComments = (ArrayList<MoreComment>) paramObject;
                    if (null != serviceComments) {
                        adapter.addMoreData(serviceComments);
                        // With pageSize 20, a page of 7 turns loading off and clears hasMore. A
                        // page of 20 sets hasMore, saves the 20th comment's modify time as
                        // recentTime and turns loading on. Short pages leave recentTime unchanged.
                        if (serviceComments.size() < pageSize) {
                            listView.setPullLoadEnable(false);
                            hasMore = false;
                        } else {
                            hasMore = true;
                            if (serviceComments.size() > 0) {
                                recentTime = serviceComments.get(serviceComments.size() - 1).getModifyTime();
                            }
                            listView.setPullLoadEnable(true);
                        }

                    } else {
                        CommUtil.showToastMessage(MoreCommentActivity.this, "该产品暂无评价");
                    }
                }

            }

            @Override
            public void processView() {
            }
        });
    }

    @Override
    protected void processLogic() {
        tvTitle.setText("评价列表");
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onRefresh() {
        // The page and list are reset at once, and the request follows 1000 ms later. stopRefresh
        // runs right after sending, not when the response arrives.
        pageIndex = 1;
        comments.clear();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getMoreComments(pageIndex, pageSize);
                listView.setRefreshTime("刚刚更新");
                listView.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // The page number advances before hasMore is checked. The delayed task requests that page
        // only if the last full response set hasMore, and otherwise shows the no-more-data toast.
        pageIndex++;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (hasMore) {
                    getMoreComments(pageIndex, pageSize);
                } else {
                    CommUtil.showToastIdMessage(context, R.string.no_more_data);
                }
                // The load-more footer is stopped in both branches.
                listView.stopLoadMore();
            }
        }, 1000);
    }

}
