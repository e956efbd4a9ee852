/*
 * Lists the current user's comments, each shown with a name, text and star rating. onCreate sets
 * the title, attaches the adapter and asks UserManager once for the comments, passing this
 * activity's handler. The result arrives in handlerMessage, which replaces myComments and notifies
 * the adapter. Because the adapter reads myComments on every call, replacing that field is what
 * redraws the list.
 */
package com.misaro.saihu.ui.user;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misaro.saihu.R;
import com.misaro.saihu.manager.UserManager;
import com.misaro.saihu.model.MyComment;
import com.misaro.saihu.model.MyComments;
import com.misaro.saihu.ui.BaseActivity;
import com.misaro.saihu.util.Constant;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_comment_list)
public class MyCommentsActivity extends BaseActivity {
    @ViewInject(R.id.my_comments_listview)
    private ListView commentsListview;
    private MyCommentAdapter adapter;
    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Replaced by each successful fetch; the adapter indexes into whichever instance it holds at
     * the time.
     */
    private MyComments myComments = new MyComments();

    @Event(R.id.title_back)
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    class MyCommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myComments.comments.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Read by position from the current myComments before the row is bound.
            MyComment comment = myComments.comments.get(position);

            CommentHolder holder;
            // A row is inflated only when no recycled view is passed in. The holder kept as the
            // tag saves repeated findViewById lookups, and the three bound fields below are
            // overwritten on every call.
            if (convertView == null) {
                holder = new CommentHolder();
                View view = LayoutInflater.from(MyCommentsActivity.this)
                        .inflate(R.layout.maintrain_shop_detail_index_comment_item,
                                null);
                holder.user = (ImageView) view
                        .findViewById(R.id.shop_detail_index_comment_user_img);
                holder.userName = (TextView) view
                        .findViewById(R.id.shop_detail_index_comment_username);
                holder.commentContent = (TextView) view
                        .findViewById(R.id.shop_detail_index_comment_content);
                holder.ratingBar = (RatingBar) view
                        .findViewById(R.id.shop_detail_index_comment_ratingbar);
                convertView = view;
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }

            holder.userName.setText(comment.userName);
            holder.commentContent.setText(comment.contextShop);
            // The score is cast to float for the RatingBar, so a score of 4 shows as 4.0 stars.
            holder.ratingBar.setRating((float) comment.scoreShop);

            return convertView;
        }
    }

    class CommentHolder {
        ImageView user;
        TextView userName;
        TextView commentContent;
        RatingBar ratingBar;
    }

    @Override
    protected boolean shouldCreateHandler() {
        return true;
    }

    @Override
    protected void handlerMessage(Message msg) {
        // Every message dismisses the progress indicator first. Only GET_COMMENTS_SUCCESS changes
        // the data, so any other code leaves the list as it was.
        dismissProgress();

        switch (msg.what) {
            case Constant.MsgWhat.GET_COMMENTS_SUCCESS: {
                myComments = (MyComments) msg.obj;
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title.setText("我的评论");

        adapter = new MyCommentAdapter();
        commentsListview.setAdapter(adapter);

        // Fetched once here rather than in onResume, so the list is requested again only when the
        // activity is created anew.
        UserManager.getInstance().getComments(getHandler());
        showProgress();
    }
}
