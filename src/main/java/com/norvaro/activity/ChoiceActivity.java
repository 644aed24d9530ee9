/*
 * Lets the user pick a province from a string-array resource, sorted and indexed by the first
 * letter of each name's pinyin. filledData tags each name with its uppercase initial or "#". The
 * list is then sorted with PinyinComparator, and a side letter bar jumps to the first row of the
 * touched letter. Typing in the search box filters by a substring of the name or a prefix of its
 * pinyin and re-sorts the result. Tapping a row returns its name as the "province" extra with
 * RESULT_OK and closes the screen.
 */
package com.norvaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvaro.base.BaseActivity;
import com.norvaro.car.R;
import com.norvaro.choice.CharacterParser;
import com.norvaro.choice.ClearEditText;
import com.norvaro.choice.PinyinComparator;
import com.norvaro.choice.SideBar;
import com.norvaro.choice.SortAdapter;
import com.norvaro.choice.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择省
 *
 */
public class ChoiceActivity extends BaseActivity{

	private ListView sortListView;
	private ClearEditText mClearEditText;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * Full sorted list kept for filtering; the adapter is given it or a subset of it.
	 */
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view = View.inflate(ChoiceActivity.this,R.layout.activity_choice, null);
		addView(view);
		setTitle("省份选择");
		initViews();
	}

	private void initViews() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar)findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);//显示索引字母的地方
		// The bar shows the touched letter in this TextView.
		sideBar.setTextView(dialog);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A result of -1 means no row was found for that letter, and the list then stays
				// where it is.
				if(position != -1){
					sortListView.setSelection(position);
				}
			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		//选中省份后返回结果
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The caller receives the displayed name, not its pinyin or sort letter.
				intent.putExtra("province", ((SortModel)adapter.getItem(position)).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		//给每一项设置name和首字母
		SourceDateList = filledData(getResources().getStringArray(R.array.date));
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);

		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.clearFocus();
		//根据输入框输入的值来过滤数据，并且更新listview
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs on every change, including when the box is emptied, which
				// restores the full list.
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Builds one SortModel per name in resource order. Example: a name whose pinyin starts with
	 * "g" gets sort letter "G"; one whose pinyin starts with a digit or symbol gets "#".
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// substring(0, 1) needs a non-empty pinyin, so an empty entry in the resource array
			// would throw here.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void filterData(String filterStr) {
		//按名称或拼音前缀过滤
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty query reuses the full list itself, so the sort below re-sorts the source list
		// in place.
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getName();
				// The name may match anywhere, the pinyin only at its start, and both tests are
				// case-sensitive.
				if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		//传给adapter，将过滤后的文字，即搜索到的结果，显示出来
		adapter.updateListView(filterDateList);

	}

}
