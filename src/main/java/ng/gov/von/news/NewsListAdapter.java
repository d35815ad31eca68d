package ng.gov.von.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ng.gov.von.R;
import ng.gov.von.model.NewsItem;
import ng.gov.von.util.DateTimeUtil;
import ng.gov.von.util.Fonts;

/**
 * The rows of a news page: the story's image, its title and how long ago it was posted. The list
 * is the page's own, which it replaces in place before notifying.
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsViewHolder> {

    private final Context context;
    private final ArrayList<NewsItem> newsList;

    public NewsListAdapter(Context context, ArrayList<NewsItem> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        NewsItem newsItem = newsList.get(position);
        holder.title.setText(newsItem.getTitle());
        holder.date.setText(DateTimeUtil.getTimeAgo(newsItem.getDate(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE, context));
        Glide.with(context).load(newsItem.getFeaturedImageWP()).into(holder.image);
    }

    @Override
    public long getItemId(int position) {
        return newsList.get(position).getNewsID();
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView date;

        NewsViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.news_image);
            title = itemView.findViewById(R.id.news_title);
            date = itemView.findViewById(R.id.news_date);
            title.setTypeface(Fonts.titleFont(itemView.getContext()));
        }
    }
}
