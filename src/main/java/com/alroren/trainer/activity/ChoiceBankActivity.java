/*
 * Shows a bank list loaded from a bundled JSON asset and returns the bank the user taps. The hot
 * banks come first under one header. The remaining banks get an initial letter from
 * CharacterParser, are sorted with PinyinComparator, and have a title row inserted before each
 * letter group. Title rows have type 0 and bank rows type 1. The adapter uses the type to pick a
 * row layout, and the click handler uses it to ignore title rows. The side bar jumps the list to
 * the first row whose sort letter matches the touched letter.
 */
package com.alroren.trainer.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.model.Bank;
import com.alroren.trainer.utils.CharacterParser;
import com.alroren.trainer.view.SideBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceBankActivity extends BaseActivity{
    //汉字转换成拼音的类  
    private CharacterParser characterParser;  
    private List<Bank> banks;  
      
    //根据拼音来排列ListView里面的数据类  
    private PinyinComparator pinyinComparator;  
      
    private SideBar sideBar;  
    private TextView dialog;  
    private ChoiceBankAdapter adapter;  
    private ListView listView;  
    
    private ImageView back_img;
    private TextView title_tv;
    private LayoutInflater inflater;
    
    /**
     * Used as the result code, not a request code, when a bank is chosen. The bank name is carried
     * in the BANK extra.
     */
    public static final int CHOICE_BANK_REQUEST_CODE = 0x00000DE;
    public static final String BANK = "selected_bank";
    private List<String> sortLetters = new ArrayList<String>();
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_choice_bank);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView)findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.choice_bank_open);
		listView = (ListView)findViewById(R.id.listView);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	protected void processLogic() {
		characterParser = CharacterParser.getInstance();  
		pinyinComparator = new PinyinComparator();  
		adapter = new ChoiceBankAdapter();
		banks = new ArrayList<Bank>();
		listView.setAdapter(adapter);
		inflater = LayoutInflater.from(this);
		
		//获取银行数据
		try {
		    // Reads the whole asset into memory and parses it as one JSON object holding a
		    // "hotBankList" array and a "bankList" array.
		    InputStream in = getAssets().open("getBankList.json");
		    //此时的是流的总大小
		    int lenght = in.available();
		    byte[] buffer = new byte[lenght];
		    in.read(buffer);
		    in.close();
		    String text = new String(buffer);
		    try {
		        JSONObject jso = new JSONObject(text);		       
		        JSONArray jsoa = jso.getJSONArray("hotBankList");		        
		        		       
		        //常用银行
		        Bank bankCommon = new Bank();
		        bankCommon.setSortLetters("常用银行");
		        banks.add(bankCommon);
		        bankCommon.setType(0);
		        for(int i=0;i<jsoa.length();i++){		            
		            JSONObject jsoItem = (JSONObject) jsoa.get(i);		            
		            Bank bankItem = new Bank();		           
		            String bankName = jsoItem.getString("bankName");
		            bankItem.setBankName(bankName);
		            bankItem.setType(1);
		            // "*" is not a letter A–Z, so side-bar lookups never land on a hot bank.
		            bankItem.setSortLetters("*");
		            banks.add(bankItem);		            		                
		        }  
		        
		        JSONArray jsoaList = jso.getJSONArray("bankList");
		        List<Bank> bankList = new ArrayList<Bank>();
		        for(int i=0 ; i<jsoaList.length() ; i++){
		            
		            JSONObject jsoItem = (JSONObject) jsoaList.get(i);
		        
		            Bank bankItem = new Bank();		            
		            String bankName = jsoItem.getString("bankName");
		            String sortLetter;
		            // Any name containing 重庆 is put under "C" directly, without asking the parser.
		            if (bankName.contains("重庆")){
		            	sortLetter = "C";
		            }else{
		            	sortLetter = getSortLetters(bankName);
		            } 	          
		            sortLetters.add(sortLetter);
		            bankItem.setSortLetters(sortLetter);
		            bankItem.setBankName(bankName);
		            bankItem.setType(1);
		            bankList.add(bankItem);		          		            		                
		        }  
		        
		        // Sorting must happen before titles are inserted, so that equal letters sit next
		        // to each other and each group gets exactly one title.
		        Collections.sort(bankList, pinyinComparator);
		        // 在每组首字母第一次出现的位置插入分组标题
		        String cha = "z";
		        for(int i=0; i<bankList.size(); i++){
		        	String s = bankList.get(i).getSortLetters();
		        	if (s!=null && !s.equals(cha)){
		        		Bank bankSortLetter = new Bank();
		        		bankSortLetter.setType(0);
		        		bankSortLetter.setSortLetters(s);
		        		// Inserting at i moves the current bank to i+1. On the next pass its
		        		// letter equals cha, so no second title is added.
		        		bankList.add(i, bankSortLetter);
		        	}
		        	cha = s;
		        }
		        
		        // The sorted, titled list follows the hot-bank section, so side-bar positions are
		        // indices into the combined list.
		        banks.addAll(bankList);
		        
		        adapter.notifyDataSetChanged();
		        
		    } catch (JSONException e) {
		        e.printStackTrace();
		    } 
		    
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		
		//设置右侧触摸监听  
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {  
		  
		    @Override  
		    public void onTouchingLetterChanged(String s) {  
		        //该字母首次出现的位置  
		        int position = getPositionForSection(s.charAt(0));  
		        if(position != -1){  
		            listView.setSelection(position);  
		        }  		      
		    }  
		});  
	}
	
	
    /**
     * Returns the UTF-16 code of the row's first sort character. For example, "B" gives 66.
     */
    public int getSectionForPosition(int position) {  
        return banks.get(position).getSortLetters().charAt(0);  
    }  
      
    /** 
     * 根据分类首字母的Char值获取其第一次出现的位置，找不到时返回-1 
     */  
    public int getPositionForSection(int section) {  
        // This linear scan returns the first match. Title rows come before their banks, so a
        // letter lands on its title.
        for (int i = 0; i < banks.size(); i++) {   
            String sortStr = banks.get(i).getSortLetters();  
            char firstChar = sortStr.toUpperCase().charAt(0);  
            if (firstChar == section) {  
                return i;  
            }  
        }  
        return -1;  
    }  
     
    
    /**
     * A fresh row view is inflated on every call. The row type alone decides whether it shows the
     * sort letter or the bank name.
     */
    class ChoiceBankAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return banks.size();
		}

		@Override
		public Object getItem(int position) {
			return banks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			Bank bankItem = banks.get(position);			
			View itemView;
			int type = bankItem.getType();
			if (type == 0){
				itemView = inflater.inflate(R.layout.layout_bank_title, null);
				TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_bank_title);
				tvTitle.setText(bankItem.getSortLetters());
			}else{
				itemView = inflater.inflate(R.layout.layout_bank_item, null);
				TextView tvBankName = (TextView) itemView.findViewById(R.id.tv_bank_name);
				tvBankName.setText(bankItem.getBankName());
			}
			return itemView;		
		}
    	
    }
    
    /**
     * Takes the first pinyin character, upper-cased, and maps anything outside A–Z to "#". The
     * pinyin must be non-empty, or substring throws.
     */
    String getSortLetters(String bankName){
    	String pinyin = characterParser.getSelling(bankName);  
        String sortString = pinyin.substring(0, 1).toUpperCase();  
        //正则表达式，判断首字母是否是英文字母  
        if(sortString.matches("[A-Z]")){
        	sortString = sortString.toUpperCase();
        }else{  
            sortString = "#";  
        }
        return sortString;
    }

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bank bank = (Bank) listView.getAdapter().getItem(position);
				// Title rows are not choices; tapping one does nothing.
				if (!isKey(bank)) {
					String bankName = bank.getBankName();
					Intent data = new Intent();
					data.putExtra(BANK, bankName);
					ChoiceBankActivity.this.setResult(CHOICE_BANK_REQUEST_CODE, data);
					ChoiceBankActivity.this.finish();
				}
			}
			
			private boolean isKey(Bank bank) {
				return bank.getType() == 0;    
			}
		});
	}
	
	/**
	 * Sorts "@" before everything and "#" after everything. Other letters use plain string order,
	 * so "#" vs "A" returns 1 and "A" vs "C" is negative.
	 */
	public class PinyinComparator implements Comparator<Bank> {  
		  
	    @Override  
	    public int compare(Bank f1, Bank f2) {  
	        //这里主要是用来对ListView里面的数据根据ABCDEFG...来排序  
	        if(f1.getSortLetters().equals("@")  
	                || f2.getSortLetters().equals("#")){  
	            return -1;  
	        }else if(f1.getSortLetters().equals("#")  
	                || f2.getSortLetters().equals("@")){  
	            return 1;  
	        }else{  
	            return f1.getSortLetters().compareTo(f2.getSortLetters());  
	        }  
	    }  
	}
}
