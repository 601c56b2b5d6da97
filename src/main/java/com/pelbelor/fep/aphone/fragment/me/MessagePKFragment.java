/*
 * Shows one category of messages, chosen by the type argument (5, 6 or 12 per the field comment),
 * in a pull-to-refresh list with load-more paging. On first creation it shows any cached messages
 * from MessageDao at once, then sends command 10 for the newest page. A successful 10 replaces
 * both the cache and the list, while a failure shows an error only when the list is empty. Pulling
 * down repeats command 10, and reaching the end sends command 11 with the last item's add_time to
 * append more, until an empty page turns load-more off. The inner adapter reads the shared
 * messages field on every call, so every change is followed by notifyDataSetChanged.
 */
package com.pelbelor.fep.aphone.fragment.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.me.MessageMainActivity;
import com.pelbelor.fep.aphone.dao.MessageDao;
import com.pelbelor.fep.aphone.entity.MessageEn;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.qlyy.aphone.R;
import com.pelbelor.refresh.autoload.PullToRefreshLayout;
import com.pelbelor.refresh.autoload.PullableListView;

import java.util.ArrayList;
import java.util.List;

import zhl.common.base.BaseFragment;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Request;
import zhl.common.request.Response;
import zhl.common.utils.analytics.ManTracker;

/**
 * "我的消息"中的PK消息、评论、赞列表
 */
public class MessagePKFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener,
		RequestCallback {

	/**
	 * This default is overwritten in onCreate by the argument that newInstance stored.
	 */
	private int messageType = 5;//5=PK消息，6=评论，12=赞
	/**
	 * Kept across view recreation so the list and its state survive. onCreateView detaches it from
	 * its old parent before returning it.
	 */
	private View rootView;
	@ViewInject(R.id.rl_refresh_view)
	private PullToRefreshLayout refreshLayout;
	@ViewInject(R.id.pullable_list_view)
	private PullableListView listView;
	@ViewInject(R.id.rl_loading)
	private RequestLoadingView loadingView;

	private MessageDao messageCache;
	private MessageAdapter adapter;

	/**
	 * The adapter reads this field directly, so assigning a new list takes effect on the next
	 * notifyDataSetChanged.
	 */
	private List<MessageEn> messages = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set through newInstance. If the key is absent, getInt returns 0.
		messageType = getArguments().getInt("argument_0");
	}

	public static MessagePKFragment newInstance(int messageType) {
		MessagePKFragment fragment = new MessagePKFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("argument_0", messageType);
        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call inflates the view and initializes it. Later calls reuse the same view, so
		// listeners and the first load are not repeated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.me_message_sys_ft, null);
			ViewUtils.inject(this, rootView);
			initComponentEvent();
			initComponentValue();
		} else {
			// A view can have only one parent, and adding one that still has a parent throws
			// IllegalStateException, so it is detached first.
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void initComponentEvent() {
		refreshLayout.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
	}

	@Override
	public void initComponentValue() {
		messageCache = MessageDao.getInstance();
		// Pull-to-refresh stays disabled while the full-screen loading view shows. The command 10
		// branches of onSuccess and onFailure turn it back on.
		loadingView.setOnReloadListener(new RequestLoadingView.OnReloadListener() {
			@Override
			public void onReload() {
				refreshLayout.setRefreshEnabled(false);
				loadingView.showLoading("消息获取中，请稍候...");
				executeRequest(RequestFactory.create(10, Integer.MAX_VALUE, messageType), MessagePKFragment.this);
			}
		});
		loadingView.setBackgroundColor(getResources().getColor(R.color.question_gray_bg));
		listView.getFooterView().setBackgroundColor(getResources().getColor(R.color.question_gray_bg));
		refreshLayout.findViewById(com.pelbelor.refresh.R.id.head_view).setBackgroundColor(getResources().getColor(R.color.question_gray_bg));
		// The adapter must be attached before loadMessages, which may call notifyDataSetChanged.
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		loadMessages();
	}

	/**
	 * 先显示缓存的消息，再请求最新消息
	 */
	private void loadMessages() {
		// Type 5 uses the system-message cache. Every other type, including 6 and 12, reads the
		// notice cache here and writes it in onSuccess.
		if (messageType == 5) {
			messages = messageCache.findSystemMessages();
		} else {
			messages = messageCache.findNoticeMessages();
		}
		// Cached items are shown at once. Otherwise the loading overlay covers the list, and an
		// empty list replaces a possible null so that getCount does not fail.
		if(messages != null && messages.size() > 0){
			adapter.notifyDataSetChanged();
		}else{
			refreshLayout.setRefreshEnabled(false);
			loadingView.showLoading("消息获取中，请稍候...");
			messages = new ArrayList<>();
		}
		// The newest page is always requested, even when cached items are already shown.
		executeRequest(RequestFactory.create(10, Integer.MAX_VALUE, messageType), this);
	}

	@Override
	public void onLoad(PullableListView pullableListView) {
		// With nothing loaded, paging falls back to the first-page request. Otherwise, if the last
		// item has add_time T, command 11 is sent with T.
		if (messages == null || messages.size() == 0) {
			executeRequest(RequestFactory.create(10, Integer.MAX_VALUE, messageType), this);
		} else {
			executeRequest(RequestFactory.create(11, (messages.get(messages.size() - 1).add_time), messageType), this);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		executeRequest(RequestFactory.create(10, Integer.MAX_VALUE, messageType), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void trackPageName() {
		super.trackPageName();
		String name = "";
		// Only 5, 6 and 12 get a page name. Any other type reports an empty name.
		switch (messageType){
			case 5:
				name = "我的消息-PK消息";
				break;
			case 6:
				name = "我的消息-评论";
				break;
			case 12:
				name = "我的消息-赞";
				break;
		}
		ManTracker.getInstance().updatePageProperties(new String[]{"pageName", name});
	}

	@Override
	public void onSuccess(Request request, Response response) {
		int cid = request.getType();
		if (response.isSuccess()) {
			switch (cid) {
				case 10:
					ArrayList<MessageEn> loadMessages = (ArrayList<MessageEn>) response.getData();
					// Null data leaves both the cache and the current list as they were, but the
					// refresh still finishes below.
					if (loadMessages != null) {
						if (messageType == 5) {
							messageCache.replaceSystemMessages(loadMessages);
						} else {
							messageCache.replaceNoticeMessages(loadMessages);
						}
						// The whole list is replaced, dropping any pages appended through command
						// 11.
						this.messages = loadMessages;
					}
					// Turns load-more back on, since an earlier empty page may have switched it
					// off.
					listView.setCanLoad(true);
					refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

					refreshLayout.setRefreshEnabled(true);
					// Shows the list, or the "暂无消息" empty text when the list is empty.
					loadingView.showResult(messages, "暂无消息");
					adapter.notifyDataSetChanged();
					break;
				case 11:
					// This local list shadows the field, so the append goes through this.messages.
					ArrayList<MessageEn> messages = (ArrayList<MessageEn>) response.getData();
					// A null or empty page means there is nothing more to fetch. Load-more stays
					// off until the next successful command 10.
					if (messages != null && messages.size() != 0) {
						this.messages.addAll(messages);
						adapter.notifyDataSetChanged();
					} else {
						listView.setCanLoad(false);
					}
					listView.loadFinish(PullableListView.SUCCEED);
					break;
				default:
					break;
			}
		} else {
			// Server-reported errors take the same path as request failures, so the UI is reset in
			// one place.
			onFailure(request, response.getMessage());
		}
	}

	@Override
	public void onFailure(Request request, String errMsg) {
		hideLoadingDialog();
		// Removes the loading overlay before deciding whether an error view is needed.
		loadingView.hideLoading();
		switch (request.getType()) {
			case 10:
				refreshLayout.setRefreshEnabled(true);
				refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				// On failure, cached or already-loaded messages stay visible. The error view
				// appears only when there is nothing to show.
				if (messages == null || messages.size() == 0) {
					loadingView.showError("消息列表加载失败");
				}
				break;
			case 11:
				listView.loadFinish(PullableListView.FAIL);
				break;
			default:
				// Request types other than 10 and 11 only show the message as a toast.
				toast(errMsg);
				break;
		}
	}

	/**
	 * Has no list of its own and reads the outer messages field on every call.
	 */
	public class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		public MessageEn getMessage(int position) {
			return messages.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getMessage(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Standard view recycling: a new row inflates and injects a ViewHolder, and a recycled
			// row reuses the one stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.me_message_pk_ft_item, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final MessageEn message = getMessage(position);
			viewHolder.timeView.setText(message.add_time_str);
			viewHolder.contentView.setText(message.content);
			// The listener is set again on each bind, so a recycled row opens its current message.
			// The host activity must be a MessageMainActivity, or the cast throws
			// ClassCastException on tap.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MessageMainActivity)getActivity()).openMessage(getActivity(),message);

				}
			});
			return convertView;
		}

		/**
		 * Its fields are filled by ViewUtils.inject from the row layout in getView.
		 */
		public class ViewHolder {
			@ViewInject(R.id.txt_msg_time)
			TextView timeView;
			@ViewInject(R.id.message)
			TextView contentView;
		}
	}
}
