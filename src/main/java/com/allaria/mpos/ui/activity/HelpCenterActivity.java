/*
 * Shows a help page of numbered question-and-answer pairs in a list with a footer. onCreate builds
 * the pairs as map entries, and an anonymous adapter binds each entry's key to a row title and its
 * value to a hidden answer panel. Rows are recycled through ViewHolder instances whose views the
 * afinal injector fills. The same injection routes taps on a row or its arrow icon to
 * ViewHolder.click, which toggles that row's panel, and every rebind collapses the row again.
 */
package com.allaria.mpos.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allaria.mpos.data.entity.ActivityList;
import com.cybelor.welnovio.R;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class HelpCenterActivity extends com.allaria.mpos.base.BaseActivity {

	@ViewInject(id = R.id.help_list)
	ListView help_list;

	/**
	 * Ordered help entries: the key is the question text and the value the answer text. The
	 * adapter reads them by position, so list order is display order; the list is filled once in
	 * onCreate before the adapter is set.
	 */
	private ArrayList<Map.Entry<String, String>> list;

	/**
	 * Holds one row's views. One holder is created per inflated row and stored as that row's tag,
	 * so a recycled view keeps the same holder and its injected click bindings.
	 */
	public class ViewHolder {
		/**
		 * Both this arrow and the whole row call click, so a tap anywhere on the row toggles it.
		 */
		@ViewInject(click = "click", id = R.id.help_item_ctrl)
		ImageView help_item_ctrl;
		@ViewInject(id = R.id.help_item_detail_text)
		TextView help_item_detail_text;
		@ViewInject(id = R.id.help_item_detail_panel)
		View help_item_detail_panel;
		@ViewInject(id = R.id.help_item_title)
		TextView help_item_title;
		@ViewInject(click = "click", id = R.id.help_item)
		View help_item;

		// Expands or collapses the answer panel of an item that has an answer
		public void click(View v) {
			// Rows whose answer is empty or reads "more" have nothing to expand, so taps on them
			// do nothing; getView also hides the arrow for empty answers.
			if (help_item_detail_text.getText().equals("") || help_item_detail_text.getText().equals("more")) {
				return;
			}
			// The panel flips between GONE and VISIBLE, and the arrow icon is swapped to match:
			// the shrink icon when open, the expand icon when closed.
			if (help_item_detail_panel.getVisibility() == View.GONE) {
				help_item_detail_panel.setVisibility(View.VISIBLE);
				help_item_ctrl.setImageResource(R.drawable.common_ic_shrink);
			} else {
				help_item_detail_panel.setVisibility(View.GONE);
				help_item_ctrl.setImageResource(R.drawable.common_ic_expaned);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar has to be dropped before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_center);
		// Injection needs the inflated layout, so it has to follow setContentView; it binds
		// help_list, which is used below.
		FinalActivity.initInjectedView(this);
		// Registers this activity in the shared static list kept by ActivityList.
		ActivityList.activityList.add(this);
		initActionBar();
		// Each entry is one question. Adding, removing or reordering entries here changes the
		// shown list directly, because the adapter indexes this list.
		list = new ArrayList<Entry<String, String>>();
		list.add(new SimpleEntry<String, String>("1. 如何申请/注册示例付产品？", "(1)通过网站提件形式，需要把商户的资料提给代理商，由代理商电脑录入系统\n(" + "2)通过客户端提件形式，APPstore或者扫描二维码下载示例付产品客户端\n打开示例付客户端-注册账号-填写相关信息（对应填写法人信息、商户信息、结算信息）即可注册成功\n"));
		list.add(new SimpleEntry<String, String>("2. 注册示例付产品时，验证码收不到怎么办？",
				"验证码短信一般在60秒内会发送到您填写的手机号上，如您长时间未收到验证码短信，可能是由于手机信号较弱，请尝试在手机信号较强的位置再尝试；如果手机信号正常，且其他短信收发均正常，您可以联系示例付客服获取帮助。\n"));

		list.add(new SimpleEntry<String, String>("3. 注册示例付产品成功后，收到审核失败的短信，该怎么处理？",
				"(1)商户可以反馈至代理商，由代理商进入后台系统重提商户资料，示例付的客服人员会再次审核。\n(2)商户可以打400客服电话，提出申请，删除此商户，商户再次重提。\n(3)商户可通过APP客户端更改填写正确的信息重新提交。\n"));
		list.add(new SimpleEntry<String, String>("4. 使用示例付产品、示例付产品时登录密码忘记应该怎么办？",
				"(1)商户可在APP客户端首页点击“忘记密码”通过手机验证码重置密码。\n(2)电联全国客服电话4000000000人工重置密码。\n"));
		list.add(new SimpleEntry<String, String>("5. 为什么拨打400电话进行资料变更却不能进行更改？",
				"因涉及到收单业务，绑定时所提交的所有信息均不能随便更改，如确实需要更改信息，需要提交信息变更申请，我司流程化审核通过后，方可更改使用。\n"));
		list.add(new SimpleEntry<String, String>("6. 可以修改注册手机号码吗？",
				"注册后，手机号码作为唯一登录账号，暂不支持修改。\n"));
		list.add(new SimpleEntry<String, String>("7. 示例付产品兼容哪些移动设备？", "软件支持IOS 的iPhone和Android系统，通过蓝牙连接适配绝大部分智能机。"));

		list.add(new SimpleEntry<String, String>("8. 没有wifi网络是否可以使用？",
				"示例付产品软件支持WIFI、3G和GPRS网络，只要确保以上任意一种网络连接畅通，即可使用各项服务。"));

		list.add(new SimpleEntry<String, String>("9. 示例付产品刷卡器无法识别或没有反应怎么办？",
				"首先，请检查WIFI、3G、GPRS任一种网络连接是否畅通；其次，需打开手机蓝牙权限。选择所需服务连接相应设备编号。（若前期手机有连接另一设置需点击服务-更换链接设备清除前期缓存数据）"));

		list.add(new SimpleEntry<String, String>("10. 示例付产品刷卡时需要哪些技巧？",
				"首先确保机具与手机蓝牙连接成功，刷磁条卡时银行卡正面朝下，卡与卡槽保持平衡并且顺着卡槽快速划过；刷卡间隔不要过快，若遇到刷卡失败重新刷卡时，请稍微等待然后重新刷卡即可。刷芯片卡时银行卡正面朝上直接插入机具右侧卡槽处。"));

		list.add(new SimpleEntry<String, String>("11. 示例付产品刷卡后必须要电子签名吗?", "示例付产品刷卡后必须要持卡人签名且为正楷全称，以防止后续银联调单，商户无法正常提供，造成不必要的损失。"));
		list.add(new SimpleEntry<String, String>("12.设备待机时间有多久？", "电池容量250mAh,可支持200笔以上交易。休眠待机时间50~60小时。"));

		list.add(new SimpleEntry<String, String>("13：使用MPOS耗费流量吗?", " 机具交易时的数据量极小，使用一次的数据量约为3Kb，因此您不用担心流量问题。"));

		list.add(new SimpleEntry<String, String>("14. 商户申请手机POS/传统POS，咨询到账时间?",
				"我们的到账时间是T+1到账，周六周日、节假日到账时间顺延，晚上11：00之后的交易系统自动默认是第二个工作日交易，次日到账。"));

		list.add(new SimpleEntry<String, String>("15. 示例付产品，咨询未到账？",
				"示例付产品商户执行T+1到账，正常情况下当天刷卡后，第二个工作日到账；若商户信息（户名、银行账号、开户行全称、联行行号）有误，也会影响到账，需要重新与商户核实。若商户信息无误，则致电示例付客服核实。"));

		list.add(new SimpleEntry<String, String>(
				"16.为什么告知我的交易异常，通知我提交交易凭证？",
				"为了确认您交易的真实性，按照国家监管部门的要求我们会不定期的对每个商户的异常交易进行核实，旨在确保您交易资金的安全性，防范可能存在的违规交易，如套现、伪卡等，避免被不法份子利用从而造成您的损失。给您带来的不便我们深表歉意，也希望能够得到您的配合。"));

		list.add(new SimpleEntry<String, String>("17. 是不是我的每笔交易都会要求提交凭证？",
				"目前我们仅针对交易情况有异常的进行抽查，目的是防止可能给您带来的损失，不会对每笔交易均要求提交凭证。"));

		list.add(new SimpleEntry<String, String>("18. 交易凭证提交到哪里？",
				"交易凭证请发送至vouchers@merchant.example邮箱。"));

		list.add(new SimpleEntry<String, String>(
				"19. 什么单据可以作为交易凭证？",
				"交易凭证主要有以下几种：\n(1)发票单据\n(2)发货单据\n(3)销售收据\n(4)机打小票\n(5)银行还款凭条\n如果是个人或者亲戚朋友发生无实际交易的刷卡操作，务必提交还款凭证。如您不能提供有效的凭证，银行将会延迟对您的清算，直至您能提交以上凭证或者还款证明；"));

		list.add(new SimpleEntry<String, String>(
				"20.我没有保留交易凭证怎么办?", "按照示例付支付的入网协议及国家监管部门的要求，商户需要妥善保管相关的交易凭证以便在监管机构抽查时可以较好的证明交易的真实性。我们建议您尽量搜集相关的交易凭证，同时对于新产生的交易务必保管好交易凭证180天，严禁进行套现、分单等违规或违法操作。"));
		list.add(new SimpleEntry<String, String>("21. 示例付产品查询余额是否有银行卡限制？信用卡查询支持哪些银行", "借记卡余额查询没有限制，信用卡余额查询根据每个银行指定的规则不同，具体以发卡行为准。"));

		list.add(new SimpleEntry<String, String>("22. 信用卡余额查询的结果是哪种额度？", "根据银行及信用卡的不同，信用卡余额查询得到的结果为该卡剩余的信用额度或该卡剩余的现金借款额度。实际结果请以该信用卡的查询结果为准，如有疑问请联系对应银行客服。"));

		list.add(new SimpleEntry<String, String>("23. 一个身份证可以绑定多个示例付产品刷卡器吗？", " 示例付MPOS机现一台设备支持多商户共同使用。同一身份证可注册不同账号，但需要使用不同手机号申请。"));

		list.add(new SimpleEntry<String, String>("24. 为何客户端提示交易不成功，未打印小票，而最后交易却成功扣款？", "这种现象是在网络和系统不稳定的时候造成的交易异常。未打印小票，都表示此笔交易是失败的，第一种情况，此笔交易款项会在第二个工作日原路返还给持卡人账户；第二中情况，此笔交易是冲正的，有可能已经清算至商户的结算账户，需要进行调账处理。一般在7-15个工作日内处理完毕。详细情况可致电400电话咨询。"));

		list.add(new SimpleEntry<String, String>("25. 示例付产品，咨询未到账？", "示例付产品商户执行T+1到账，正常情况下当天刷卡后，第二个工作日到账；若商户信息（户名、银行账号、开户行全称、联行行号）有误，也会影响到账，需要重新与商户核实。若商户信息无误，则致电示例付客服核实。"));
		list.add(new SimpleEntry<String, String>("26. 商户如果通过网页查看交易数据？", " 商户个人后台（含蓝牙与传统机器）查询网址：http://portal.merchant.example   用户名为注册手机号，密码与手机客户端密码同步（初始密码为手机号后6位数）。"));
		list.add(new SimpleEntry<String, String>("27. 咨询如何代理我司产品？", " 可致电400客服热线保留您个人联系方式，我司将安排招商经理专人一对一回复。"));
		list.add(new SimpleEntry<String, String>("28. 若示例付产品设备出现质量问题，无法使用该如何退换货处理？", " 请联系当时购机时代理商，由代理商直接与商户进行更换。"));
		list.add(new SimpleEntry<String, String>("29. 客户手机进件时提示商户名称、登陆账号、营业执照编号已存在是什么原因？", " 此为商户名称、登陆手机号、营业执照编号在系统内已被使用，可更换其他名称及手机号申请。"));
		list.add(new SimpleEntry<String, String>("30. 提交审核时提示“**照片不存在”是什么原因？", " 此为上传附件照片不成功，请还回对应页面重新上传照片。"));

		help_list.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				// Out-of-range positions return null instead of throwing.
				if (position < 0 || position >= list.size()) {
					return null;
				}
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0, so rows are told apart only by position.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder vh = null;
				// A new row is inflated and injected only when no recycled view is passed in;
				// otherwise the holder stored in the tag is reused. Injection therefore runs once
				// per physical row.
				if (convertView == null) {
					convertView = View.inflate(HelpCenterActivity.this, R.layout.help_list_item, null);
					vh = new ViewHolder();
					FinalActivity.initInjectedView(vh, convertView);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				vh.help_item_title.setText(list.get(position).getKey());
				vh.help_item_detail_text.setText(list.get(position).getValue());
				// A recycled row may still show a panel opened for another question, so every bind
				// resets it to collapsed with the expand icon. The open state is not kept when a
				// row scrolls away.
				vh.help_item_detail_panel.setVisibility(View.GONE);
				vh.help_item_ctrl.setImageResource(R.drawable.common_ic_expaned);
				// An entry with an empty answer is shown as a heading, with no arrow and a title
				// in opaque ARGB color 0xFF07A6E0. Answered entries get the arrow and black text.
				// None of the entries built above has an empty answer.
				if (vh.help_item_detail_text.getText().equals("")) {
					vh.help_item_ctrl.setVisibility(View.GONE);
					vh.help_item_title.setTextColor(0xFF07A6E0);
				} else {
					vh.help_item_ctrl.setVisibility(View.VISIBLE);
					vh.help_item_title.setTextColor(0xFF000000);
				}
				return convertView;
			}

		});
		// The footer layout is appended below the last question and is not counted by the adapter.
		help_list.addFooterView(getLayoutInflater().inflate(R.layout.help_footerview, null));
	}
}
