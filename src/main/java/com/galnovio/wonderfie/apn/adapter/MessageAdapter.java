/*
 * Shows ApnMessage objects as rows built from apn_msg_item. It reuses row views through a
 * ViewHolder stored in each view's tag. "Main" messages appear as system notifications with a
 * relative time and HTML-rendered content. Other types appear as book messages with plain text and
 * a blank time. The divider is visible only for unread messages, and a null list gives zero rows.
 */
package com.galnovio.wonderfie.apn.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.apn.model.ApnMessage;
import com.galnovio.wonderfieapn.R;

import java.util.Date;
import java.util.List;

public final class MessageAdapter extends BaseAdapter {
	private List<ApnMessage> messages;
	private LayoutInflater inflater;
	
	/**
	 * Stores the list as given, so changes to it show after the adapter is notified.
	 */
	public MessageAdapter(Activity act, List<ApnMessage> msgs)
	{
		this.inflater = LayoutInflater.from(act);
		this.messages = msgs;
	}

	public final int getCount() {
		return messages!=null?messages.size():0;
	}

	public final Object getItem(int position) {
		return messages!=null?messages.get(position):null;
	}

	public final long getItemId(int position) {
		return 0;
	}
	
	final class ViewHolder
	{
		ImageView icon;
		TextView title;
		TextView time;
		TextView content;
		View divider;
	}

	/**
	 * Inflates and caches the child views only when there is no recycled row; a recycled row gets
	 * its holder back from the tag.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.apn_msg_item, null);
			ViewHolder holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.apn_msg_icon);
			holder.title = (TextView)convertView.findViewById(R.id.apn_msg_title);
			holder.time = (TextView)convertView.findViewById(R.id.apn_msg_time);
			holder.content = (TextView)convertView.findViewById(R.id.apn_msg_content);
			holder.divider = convertView.findViewById(R.id.apn_msg_divider);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		ApnMessage msg = messages.get(position);
		// Every field is set on both branches, so a recycled row never keeps values from an
		// earlier message.
		if (msg.isRead())
		{
			holder.divider.setVisibility(View.GONE);
		}
		else
		{
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		String type = msg.getType();
		if (type.equals("Main"))
		{
			holder.icon.setImageResource(R.drawable.apn_ic_notify_system);
			holder.title.setText(R.string.wf_apn_sys_notification);
			holder.time.setText(WFApp.formatTimeAgo(new Date(msg.getTime())));
			holder.content.setText(Html.fromHtml(msg.getContent()));
		}
		else
		{
			holder.icon.setImageResource(R.drawable.apn_ic_notify_bookmsg);
			holder.title.setText(R.string.wf_book_newmsg);
			// The time is cleared so a reused row does not keep a time from a "Main" message.
			holder.time.setText("");
			holder.content.setText(msg.getContent());
		}
		
		return convertView;
	}
}
