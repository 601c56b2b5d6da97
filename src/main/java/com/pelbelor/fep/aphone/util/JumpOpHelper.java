/*
 * Turns a jump operation, parsed from a message's jump_op JSON or passed in directly, into
 * navigation: opening a screen, opening a URL, fetching course series and opening a matching one,
 * or launching a WeChat mini program. handleMessageJump parses the JSON, sends op_type 13 to the
 * message detail screen and passes every other type to handleJump, which switches on op_type.
 * Types 43 and 44 send a request built by RequestFactory.create(201, 2) and pick a series in the
 * callback; for type 44, openCourseByCatalog searches the nested catalogs. When isFinish is set
 * and the context is a BaseActivity, each case except 45 finishes the current screen after
 * starting its jump.
 */
package com.pelbelor.fep.aphone.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.activity.course.CoursePathActivity;
import com.pelbelor.fep.aphone.activity.course.StudyGuideActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.activity.me.MsgDetailActivity;
import com.pelbelor.fep.aphone.entity.JumpOpEntity;
import com.pelbelor.fep.aphone.entity.MessageEn;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;

import java.util.List;

import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.RequestSender;
import zhl.common.request.Response;
import zhl.common.utils.JsonHp;

/**
 * 应用跳转帮助类
 * 
 */
public class JumpOpHelper
{
	private static List<CourseSerieEntity> courseSeries;

	/**
	 * 处理消息跳转
	 * @param isFinish 是否结束当前页面
	 */
	public static void handleMessageJump(Context context, MessageEn msg, boolean isFinish)
	{
		// A null message or an empty jump_op does nothing; the current screen is not finished
		// either.
		if (msg == null || TextUtils.isEmpty(msg.jump_op))
		{
			return;
		}
		JumpOpEntity op = null;

		// A parse error is swallowed and leaves op null, so malformed JSON ends the same way as an
		// empty jump_op.
		try
		{
			op = JsonHp.getGson().fromJson(msg.jump_op, JumpOpEntity.class);
		}
		catch (Exception e)
		{
		}

		if (op != null)
		{
			// Type 13 is handled here, not in handleJump, because MsgDetailActivity.start needs
			// the whole message and handleJump only receives the op.
			if (op.op_type == 13)
			{
				// 跳到消息详情
				MsgDetailActivity.start(context, msg);

				if (isFinish && (context instanceof BaseActivity))
				{
					((BaseActivity) context).finish();
				}
			}
			else
			{
				handleJump(context, op, isFinish);
			}
		}
	}

	/**
	 * 处理跳转操作
	 * @param isFinish 是否结束当前页面
	 */
	public static void handleJump(Context context, JumpOpEntity op, boolean isFinish)
	{
		if (op != null)
		{
			switch (op.op_type)
			{
				case 5:
					FrameActivity.startAtTab(context, FrameActivity.TAB_DATA_INDEX);
					if (isFinish && (context instanceof BaseActivity))
					{
						((BaseActivity) context).finish();
					}
					break;
				case 14:
					// 跳到h5页面, op.redirect_url: 跳转url
					CommonWebViewActivity.start(context, op.redirect_url, true);
					if (isFinish && (context instanceof BaseActivity))
					{
						((BaseActivity) context).finish();
					}
					break;
				case 33:
					// 打开外部链接
					if (null != context && context instanceof BaseActivity)
					{
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(op.redirect_url));
						context.startActivity(intent);
						if (isFinish)
						{
							((BaseActivity) context).finish();
						}
					}
					break;
				case 43:// 跳转某系列的课程
					// Held in a final local because the anonymous callback below reads it after
					// this method has returned.
					final int sourceId = op.source_id;
					if (context instanceof BaseActivity)
					{
						((BaseActivity) context).showLoadingDialog();
					}
					// The response data is read as a list of CourseSerieEntity, and the first
					// series whose series_type equals source_id is opened, so with duplicate
					// series_type values the earliest one wins. A null, empty or unmatched list
					// shows a toast instead.
					RequestSender.send(RequestFactory.create(201, 2), new RequestCallback()
					{
						@Override
						public void onSuccess(Request request, Response response)
						{
							if (context instanceof BaseActivity)
							{
								((BaseActivity) context).hideLoadingDialog();
							}

							List<CourseSerieEntity> series = (List<CourseSerieEntity>) response.getData();
							boolean findIt = false;
							if (series != null && series.size() > 0)
							{
								for (int i = 0; i < series.size(); i++)
								{
									if (series.get(i).series_type == sourceId)
									{
										findIt = true;
										CoursePathActivity.launch(context, series.get(i));
										break;
									}
								}
								if (!findIt)
								{
									Toast.makeText(context, "未找到对应课程", Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								Toast.makeText(context, "未找到对应课程", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Request request, String errorMsg)
						{
							if (context instanceof BaseActivity)
							{
								((BaseActivity) context).hideLoadingDialog();
								((BaseActivity) context).toast(errorMsg);
							}
						}
					});
					// The finish runs as soon as the request is sent, not when it completes; the
					// callback still receives the same context later.
					if (isFinish && (context instanceof BaseActivity))
					{
						((BaseActivity) context).finish();
					}
					break;
				case 44:// 跳转某节课
					final int catalogId = op.source_id;// 此处的sourceId代表catalog_id
					if (context instanceof BaseActivity)
					{
						((BaseActivity) context).showLoadingDialog();
					}
					// Same request as case 43, but the match is made on catalog id across all
					// series, in openCourseByCatalog.
					RequestSender.send(RequestFactory.create(201, 2), new RequestCallback()
					{
						@Override
						public void onSuccess(Request request, Response response)
						{
							if (context instanceof BaseActivity)
							{
								((BaseActivity) context).hideLoadingDialog();
							}

							List<CourseSerieEntity> series = (List<CourseSerieEntity>) response.getData();
							if (series != null && series.size() > 0)
							{
								openCourseByCatalog(context, catalogId, series);
							}
							else
							{
								Toast.makeText(context, "未找到对应课程", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Request request, String errorMsg)
						{
							if (context instanceof BaseActivity)
							{
								((BaseActivity) context).hideLoadingDialog();
								((BaseActivity) context).toast(errorMsg);
							}
						}
					});
					if (isFinish && (context instanceof BaseActivity))
					{
						((BaseActivity) context).finish();
					}
					break;
				case 45://跳转到小程序
					// Opens the release build of the mini program. A non-empty redirect_url is
					// used as the page path, otherwise the path is left unset. This case never
					// finishes the current screen, whatever isFinish is.
					final IWXAPI mApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
					WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
					req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
					req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//正式版
					if(!TextUtils.isEmpty(op.redirect_url)){
						req.path =  op.redirect_url;
					}
					mApi.sendReq(req);
					break;
			}
		}
	}

	/**
	 * Walks each series, then its course_info, then each course_catalog_list, in order, looking
	 * for the first catalog_id equal to catalogId. On a match it stores catalogId under a key
	 * built from series_type and the user id (series_type 3 and user 42 give
	 * "key_course_last_position_id3_42") and launches that series. The labelled break leaves the
	 * course loop and the findIt check leaves the series loop, so at most one series is launched.
	 */
	private static void openCourseByCatalog(Context context, int catalogId, List<CourseSerieEntity> series)
	{
		boolean findIt = false;
		for (CourseSerieEntity s : series)
		{
			labelCourse: for (CourseEntity course : s.course_info)
			{
				for (CourseCatalogEntity c : course.course_catalog_list)
				{
					if (c.catalog_id == catalogId)
					{
						findIt = true;
						PreferenceUtils.putInt(context, "key_course_last_position_id" + s.series_type + "_" + OwnApplicationLike.getUserId(), catalogId);
						CoursePathActivity.launch(context, s);
						break labelCourse;
					}
				}
			}

			if (findIt)
			{
				break;
			}
		}

		if (!findIt)
		{
			Toast.makeText(context, "未找到对应课程", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置课程
	 * @param series 课程列表
	 */
	public static void setCourseSeries(List<CourseSerieEntity> series)
	{
		JumpOpHelper.courseSeries = series;
	}

	/**
	 * Hides the loading dialog, opens StudyGuideActivity with the CourseCatalogEntity from a type
	 * 221 response, and finishes the screen when asked. It clears context after every outcome so
	 * that it no longer holds the activity.
	 */
	private static class CatalogRequestCallback implements RequestCallback
	{
		private Context context;
		private boolean finishOnSuccess;

		private CatalogRequestCallback(Context context, boolean finishOnSuccess)
		{
			this.context = context;
			this.finishOnSuccess = finishOnSuccess;
		}

		@Override
		public void onSuccess(Request request, Response response)
		{
			if (context instanceof BaseActivity)
			{
				((BaseActivity) context).hideLoadingDialog();
			}
			// An unsuccessful response only hides the dialog; the screen is not finished even when
			// finishOnSuccess is set.
			if (!response.isSuccess())
			{
				context = null;
				return;
			}
			switch (request.getType())
			{
				case 221:
					// 结果处理
					CourseCatalogEntity course = (CourseCatalogEntity) response.getData();
					if(course != null)
					{
						StudyGuideActivity.start(context, course);
					}
					break;
			}
			if (finishOnSuccess && (context instanceof BaseActivity))
			{
				((BaseActivity) context).finish();
			}
			context = null;
		}

		@Override
		public void onFailure(Request request, String errorMsg)
		{
			if (context instanceof BaseActivity)
			{
				((BaseActivity) context).hideLoadingDialog();
			}
			Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			context = null;
		}
	}
}
