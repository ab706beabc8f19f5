/*
 * Background task that tends the user's own farm through the QzoneFarmApi passed as the first
 * execute argument. The first run fetches the farm index, initialises seed and fish lists, caches
 * the index and stops so the user can choose a seed. Later runs claim sign-in gifts, walk the
 * plots to harvest, replant, weed, spray or water, and then restock the pond. Each progress line
 * goes through appendLog to publishProgress and onProgressUpdate on the UI thread, with a
 * FarmScroller posted after it. Static flags shared across instances carry the first-run state and
 * cached index into the next task, and onPostExecute re-enables the two buttons.
 */
package com.melvaza.qqfarm.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvaza.qqfarm.R;
import com.melvaza.qqfarm.SpinnerItem;
import com.melvaza.qqfarm.AppState;
import com.melvaza.qqfarm.api.QzoneFarmApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//农场对象，处理自己的农场
public final class FarmTask extends AsyncTask 
{
	private Context context;
	private TextView logView;
	private Button plantButton,visitButton;
	ScrollView scrollView;
	/**
	 * SimpleDateFormat is not thread-safe, and here it is only used from appendLog on the
	 * background thread.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Static, so it stays true for the life of the process once initialisation has begun; nothing
	 * shown resets it.
	 */
	private static boolean farmIndexExecuted = false;
	private static  String lastFarmIndexContent;
	/**
	 * Set together with lastFarmIndexContent at the end of the first run, and consumed once by the
	 * next run.
	 */
	private static boolean useLastFarmIndexContent = false;
	
	/**
	 * The context must be an Activity holding these four views, or the cast fails or the fields
	 * stay null.
	 */
	public FarmTask(Context context)
	{
		this.context = context;
		logView = (TextView) ((Activity)context).findViewById(R.id.txtLog);
		plantButton = (Button) ((Activity)context).findViewById(R.id.btnPlantMyFarm);
		visitButton = (Button) ((Activity)context).findViewById(R.id.btnVisitFriends);
		scrollView =(ScrollView) ((Activity)context).findViewById(R.id.ScrollView01);
	}
	
	/**
	 * Key 1 is never read by onProgressUpdate, which only appends the value, so a line looks like
	 * "12:30:05:message" plus a newline.
	 */
	private void appendLog(Object msg)
	{
		SpinnerItem spinnerItem = new SpinnerItem();
		spinnerItem.setKey(1);
		spinnerItem.setValue(timeFormat.format(new Date()) + ":" + msg + "\n");
		this.publishProgress(new SpinnerItem[]{spinnerItem});
		// The scroll is posted to the view so it runs on the UI thread, not on this worker thread.
		scrollView.post(new FarmScroller(this));
	}
		
	@Override
	protected Object doInBackground(Object... objects) 
	{
		// objects[0] must be a QzoneFarmApi; the result is always null, since onPostExecute
		// ignores it.
		return tendMyFarm((QzoneFarmApi)objects[0]);
	}
	
	/**
	 * Declared as varargs, but only api[0] is used.
	 */
	private String tendMyFarm(QzoneFarmApi...api) 
	{
		String farmIndexContent="";
		JSONObject farmIndexResult = null;
		JSONObject farmIndexRequiredRootJSONObject = null;
		JSONArray farmlandStatus = null;
		
		try
		{
			QzoneFarmApi qzoneFarmApi = api[0];
			
			// Clearing the flag right away means only the run directly after initialisation reuses
			// the cached page; later runs fetch it fresh.
			if(useLastFarmIndexContent)
			{
				farmIndexContent = lastFarmIndexContent;
				useLastFarmIndexContent=false;
			}
			else
				farmIndexContent=QzoneFarmApi.getPage(qzoneFarmApi.getHttpClient(),"http://nc.qzone.qq.com/cgi-bin/cgi_farm_index?mod=user&act=run");
			
			// A null page is treated as a network failure and ends the run before any parsing.
			if(farmIndexContent==null)
			{
				appendLog("网络连接错误，请重试...");
				return null;
			}
			
			appendLog("获取我的农场信息...");
			farmIndexRequiredRootJSONObject = new JSONObject(farmIndexContent);
			
			// Any of these three keys marks a refused request; its text is logged and the run ends
			// with no farm actions.
			if (farmIndexRequiredRootJSONObject.has("errorContent")) 
			{
				appendLog(farmIndexRequiredRootJSONObject.getString("errorContent"));
				return null;
			}
			else if (farmIndexRequiredRootJSONObject.has("errorType")) 
			{
				appendLog(farmIndexRequiredRootJSONObject.getString("errorType"));
				return null;
			}
			else if(farmIndexRequiredRootJSONObject.has("direction"))
			{
				appendLog(farmIndexRequiredRootJSONObject.getString("direction"));
				return null;
			}
			
			//该处是第一次运行，仅获取农场内的信息
			if(!farmIndexExecuted)
			{
				appendLog("开始获取可购买的种子信息...");
				//获取可以购买的农场种子
				String seedInfo = qzoneFarmApi.getSeedInfo();
				qzoneFarmApi.sendInitSeed(seedInfo);
				//通知执行完第一次
				farmIndexExecuted = true;
				appendLog("初始化农场种子信息完毕...");
				
				appendLog("开始获取鱼苗种子...");
				String fishContent = qzoneFarmApi.getFishList();
				if(fishContent!=null)
					qzoneFarmApi.sendInitFish(fishContent);
				
				appendLog("初始化鱼苗列表信息完毕...");
				
				appendLog("请选择种子，然后点击【处理我的农场】");
				lastFarmIndexContent=farmIndexContent;
				useLastFarmIndexContent=true;
				return null;
				
			}

			// optJSONArray gives null when the key is absent, so length() below throws, and the
			// catch at the end logs the raw index content.
			farmlandStatus = farmIndexRequiredRootJSONObject.optJSONArray("farmlandStatus");
			//保存最新农田状态信息
			qzoneFarmApi.setFarmInfo(farmIndexRequiredRootJSONObject);
			//获取用户信息
			JSONObject userInfo = farmIndexRequiredRootJSONObject.optJSONObject("user");
			String myUid = userInfo.optString("uId");
			String myUin = userInfo.optString("uinLogin");
			int money =  userInfo.optInt("money");
			int exp =  userInfo.optInt("exp");
			
			//获取用户经验等级信息
			JSONObject allInfoJSONObject = qzoneFarmApi.getAllInfo(myUid,myUin);
			// When getAllInfo returns null, only experience and money from the index page are
			// shown.
			if (allInfoJSONObject != null)
			{
				JSONObject allInfoUserJSONObject = allInfoJSONObject.optJSONObject("user");
				appendLog("当前经验=" + allInfoUserJSONObject.get("uExp") + ",金币=" + allInfoUserJSONObject.get("money") + "，等级=" + allInfoUserJSONObject.get("uLevel")+",人品="+allInfoUserJSONObject.get("moralexp"));
			}
			else
				appendLog("当前经验=" + exp + ",金币=" + money);	
			
			appendLog("检查是否有签到礼包。。。");
			//检测签到
			farmIndexResult = qzoneFarmApi.getLoginHome(myUid, myUin);
            // Whichever response ends up in farmIndexResult is the one the bonus check below
            // reads: the sign-in reply if this branch ran, otherwise the login-home reply.
            if (farmIndexResult.optInt("number") == 0)
            {
                if (farmIndexResult.optInt("is_playing") == 0)
                	qzoneFarmApi.clickLogin(myUid,myUin);
                
                farmIndexResult = qzoneFarmApi.signInPasture(myUid, myUin, 2, farmIndexResult.optInt("days"));
                if (farmIndexResult.optInt("ecode")==0) 
                	appendLog("领取签到礼包成功...");
             }
            
            if (farmIndexResult.optInt("bonus") == 1)
            {
                if (farmIndexResult.optInt("is_playing") == 0)
                	qzoneFarmApi.clickLogin(myUid,myUin);
                
                farmIndexResult = qzoneFarmApi.signInPasture(myUid, myUin, 1, farmIndexResult.optInt("days"));
                if (farmIndexResult.optInt("ecode")==0) 
                	appendLog("领取签到礼包成功...");
            }
			
			// Per plot, "a" is the seed id (0, or missing, means empty) and "b" is the crop
			// status. Status 6 harvests, 7 scarifies and replants, and any other status runs
			// weeding, spraying and watering.
			int length = farmlandStatus.length();
			//遍历农田处理内容
			for(int i = 0; i < length; i++)
			{
				JSONObject farmlandStatusItem = farmlandStatus.optJSONObject(i);
				int seedId = farmlandStatusItem.optInt("a");
				if (seedId != 0)
				{
					int cropStatus = farmlandStatusItem.optInt("b");
					if (cropStatus == 6)
					{
						appendLog("第" + i + "块地可以收获了...");
						// The plot index goes over as a string. A false handleResult aborts the
						// whole run, skipping the remaining plots and the pond.
						farmIndexResult = qzoneFarmApi.harvest(myUid,myUin,i+""); 
						if(!qzoneFarmApi.handleResult(farmIndexResult))
							return null;
						
						// A missing status, or cropStatus 7 after harvest, leads to scarifying and
						// replanting. Any other status leaves the plot as it is.
						if (farmIndexResult.optJSONObject("status") == null || farmIndexResult.getJSONObject("status").optInt("cropStatus") == 7)
						{
							appendLog("在第" + i + "块地翻地...");
							farmIndexResult = qzoneFarmApi.scarify(myUid,myUin,i+"");
							if(!qzoneFarmApi.handleResult(farmIndexResult))
								return null;
							
							appendLog("第" + i + "块地种植...");
							farmIndexResult = qzoneFarmApi.plant(myUid,myUin,i + "",AppState.getSeedId());
							if(!qzoneFarmApi.handleResult(farmIndexResult))
								return null;
							
							appendLog("翻地和种植完毕...");
						}
					}
					else if (cropStatus == 7)
					{
						appendLog("在第" + i + "块地。开始翻地...");
						farmIndexResult = qzoneFarmApi.scarify(myUid,myUin,i+"");
						if(!qzoneFarmApi.handleResult(farmIndexResult))
							return null;
						
						farmIndexResult = qzoneFarmApi.plant(myUid,myUin,i + "",AppState.getSeedId());
						if(!qzoneFarmApi.handleResult(farmIndexResult))
							return null;
					}
					else
					{
						// One clearWeedAt call per count in "f"; for example, f=2 makes two calls.
						// Spraying below works the same way with "g".
						int j = farmlandStatusItem.optInt("f");
						while (j > 0)
						{
							appendLog("在第" + i + "块地。开始除草...");
							
							farmIndexResult = qzoneFarmApi.clearWeedAt(myUid,myUin,i+"");
							if(!qzoneFarmApi.handleResult(farmIndexResult))
								return null;
							j--;
						}
						
						j = farmlandStatusItem.optInt("g");
						while (j > 0)
						{
							appendLog("在第" + i + "块地。开始杀虫...");
							farmIndexResult = qzoneFarmApi.spray(myUid,myUin,i+"");
							if(!qzoneFarmApi.handleResult(farmIndexResult))
								return null;
							j--;
						}
						
						int h = farmlandStatusItem.optInt("h");
						// optInt defaults to 0, so a plot with no "h" key is also watered.
						if(h==0)
						{
							appendLog("在第" + i + "块地。开始浇水...");
							farmIndexResult = qzoneFarmApi.water(myUid,myUin,i+"");
							if(!qzoneFarmApi.handleResult(farmIndexResult))
								return null;
						}
					}
				}
				else
				{
					appendLog("在第" + i + "块地。开始种植...");
					farmIndexResult = qzoneFarmApi.plant(myUid,myUin,i + "",AppState.getSeedId());
					if(!qzoneFarmApi.handleResult(farmIndexResult))
						return null;
				}
			}//loop end
			
			appendLog("开始处理我的池塘信息...");
			JSONObject fishIndexResult = qzoneFarmApi.getFishIndex(myUid,myUin);
			
			if(fishIndexResult!=null&&fishIndexResult.has("fish"))
			{
				JSONArray farmIndexFishlandStatusJSONArray = fishIndexResult.optJSONArray("fish");
				for (int i = 0; i < farmIndexFishlandStatusJSONArray.length(); i++)
				{
					JSONObject farmIndexFishlandStatusItem = farmIndexFishlandStatusJSONArray.optJSONObject(i);
					// Both "l" and "o" must be positive before the fish with id "i" is harvested
					// and a new fry planted.
					int harvestTimeDiff = farmIndexFishlandStatusItem.optInt("l");
					int harvestNum = farmIndexFishlandStatusItem.optInt("o");
					//如果收鱼状态为可以收鱼
					if (harvestTimeDiff > 0 && harvestNum > 0)
					{
						appendLog("可以收获第" + farmIndexFishlandStatusItem.optInt("i") + "条鱼了");
						farmIndexResult = qzoneFarmApi.harvestFish(myUid,myUin,farmIndexFishlandStatusItem.optInt("i"));
						// Pond results are not checked for failure, unlike the plot actions, so a
						// failed fish step does not stop the loop.
						qzoneFarmApi.handleResult(farmIndexResult);
						appendLog("开始养鱼..."+AppState.getFishId());
						farmIndexResult = qzoneFarmApi.plantFish(myUid,myUin,AppState.getFishId());
						qzoneFarmApi.handleResult(farmIndexResult);
						//没有这个鱼苗时先购买
						if("对不起，您没有这个鱼苗。".equals(farmIndexResult.opt("direction")))
						{
							appendLog("需要购买鱼苗，开始购买5条鱼苗");
							farmIndexResult = qzoneFarmApi.buyFish(myUid,myUin,(AppState.getFishId()+""));
							if (farmIndexResult != null)
							{
								// An empty "direction" counts as a successful purchase, after
								// which planting is tried once more.
								if("".equals(farmIndexResult.opt("direction")))
								{
									appendLog("购买5个"+farmIndexResult.opt("name")+"成功");
									appendLog("开始养鱼..."+AppState.getFishId());
									farmIndexResult = qzoneFarmApi.plantFish(myUid,myUin,AppState.getFishId());
									qzoneFarmApi.handleResult(farmIndexResult);
								}
								else
									appendLog(farmIndexResult.opt("direction"));
							}
						}
					}
				}
				
				// The local array is not changed inside the loop, so the bound stays fixed; for
				// example, 3 fish give 5-3 = 2 plantFish calls.
				if(farmIndexFishlandStatusJSONArray.length()<5)
				{
					//不满5条鱼，则使其满
					for(int i=0;i<5-farmIndexFishlandStatusJSONArray.length();i++)
					{
						appendLog("开始养鱼..."+AppState.getFishId());
						farmIndexResult = qzoneFarmApi.plantFish(myUid,myUin,AppState.getFishId());
						qzoneFarmApi.handleResult(farmIndexResult);
						//没有这个鱼苗时先购买
						if("对不起，您没有这个鱼苗。".equals(farmIndexResult.opt("direction")))
						{
							appendLog("需要购买鱼苗，开始购买5条鱼苗");
							farmIndexResult = qzoneFarmApi.buyFish(myUid,myUin,(AppState.getFishId()+""));
							if (farmIndexResult != null)
							{
								if("".equals(farmIndexResult.opt("direction")))
								{
									appendLog("购买5个"+farmIndexResult.opt("name")+"成功");
									appendLog("开始养鱼..."+AppState.getFishId());
									farmIndexResult = qzoneFarmApi.plantFish(myUid,myUin,AppState.getFishId());
									qzoneFarmApi.handleResult(farmIndexResult);
								}
								else
									appendLog(farmIndexResult.opt("direction"));
							}
						}
					}
				}
				
				appendLog("我的池塘信息处理完毕...");
			}
			else
				appendLog((fishIndexResult == null ? "网络连接错误，请重试" : fishIndexResult.opt("direction"))+"...");
			

			appendLog("我的农场处理完毕...");
			return null;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// The raw index page and the last API response are included to help spot which step
			// failed.
			appendLog("出现错误："+ farmIndexContent + farmIndexResult + "，请重新获取我的农场信息!!");
			com.umeng.b.e.a(context, "myfarmerr", e.getMessage()+","+e.getStackTrace()[0].toString());
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() 
	{
		
	}
	@Override
	protected void onProgressUpdate(Object... objects) 
	{
		// Every progress value comes from appendLog as a one-element SpinnerItem array, so this
		// cast holds.
		SpinnerItem[] spinnerItem = (SpinnerItem[])objects;
		logView.append(spinnerItem[0].getValue()+"");
	}
	
	@Override
	protected void onCancelled() 
	{
		super.onCancelled();
	}

	/**
	 * AsyncTask skips onPostExecute after cancellation, so a cancelled task does not re-enable
	 * these buttons.
	 */
	@Override
	protected void onPostExecute(Object result) 
	{
		plantButton.setEnabled(true);
		visitButton.setEnabled(true);
	}
}
