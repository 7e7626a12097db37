/*
 * Shows News records in a list view, one row per record: customer name, legal person, phone,
 * licence number, business type, upload status, time, coordinates and a today flag. getView
 * inflates the layout given to the constructor only when no recycled row is offered. It caches
 * that row's child views in a ListItemView tag, then fills them from the record at that position.
 * The list passed in is kept by reference, not copied.
 */
package com.example.tobacco1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltezo.bean.News;
import com.zaltezo.tobacco.R;
import com.zaltezo.utils.DateUtils;

import java.util.List;

public class DealListAdapter extends BaseAdapter {   
    private Context context;                         //运行上下文  
    private List<News> listItems;             //商品信息集合  
    private LayoutInflater listContainer;           //视图容器  
    private int itemViewResource;                   //自定义项视图源  
      
    /**
     * Child views of one row, looked up once and stored as the row's tag.
     */
    static class ListItemView{                       //自定义控件集合     
              public TextView  title;  
              public TextView  person;  
              public TextView  tel;  
              public TextView  lic;  
              public TextView  yt;  
              public TextView  upstats;  
              public TextView  date; 
              public TextView lnlg;
              public ImageView flag;
    }   
      
       
    public DealListAdapter(Context context, List<News> data,int resource) {     
        this.context = context;               
        this.listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文  
        this.itemViewResource = resource;     
        this.listItems = data;     
    }     
          
    public int getCount() {     
        return listItems.size();     
    }     
      
    public Object getItem(int arg0) {     
        return null;                      
    }     
      
    public long getItemId(int arg0) {     
        return 0;     
    }     
      
    /**   
     * ListView Item设置   
     */    
    public View getView(int position, View convertView, ViewGroup parent) {     
        // 自定义视图     
        ListItemView  listItemView = null;     
            
        // Inflating with a null parent means the layout root's XML layout parameters are not
        // applied to the row.
        if (convertView == null) {     
            //获取list_item布局文件的视图   
            convertView = listContainer.inflate(this.itemViewResource, null);     
                
            listItemView = new ListItemView();     
            //获取控件对象     
            listItemView.title = (TextView)convertView.findViewById(R.id.news_listitem_title);   
            listItemView.person = (TextView)convertView.findViewById(R.id.news_listitem_person);
            listItemView.tel = (TextView)convertView.findViewById(R.id.news_listitem_tel);    
            listItemView.lic = (TextView)convertView.findViewById(R.id.news_listitem_lic);    
            listItemView.yt = (TextView)convertView.findViewById(R.id.news_listitem_yt);    
            listItemView.upstats = (TextView)convertView.findViewById(R.id.news_listitem_upstats);   
            listItemView.date = (TextView)convertView.findViewById(R.id.news_listitem_date);   
            listItemView.lnlg  = (TextView)convertView.findViewById(R.id.news_listitem_lnlg);
            listItemView.flag  = (ImageView)convertView.findViewById(R.id.news_listitem_flag);
            //设置控件集到convertView     
            convertView.setTag(listItemView);     
        }else {     
            listItemView = (ListItemView)convertView.getTag();     
        }     
        News news = listItems.get(position);
        //设置文字和图片        
        listItemView.title.setText(news.getCust_name());  
        // Tagging the record onto the title view lets code holding that view get the whole News
        // object back.
        listItemView.title.setTag(news);
        listItemView.person.setText(news.getLegal_person());
        listItemView.tel.setText(news.getBusi_tel());
        listItemView.lic.setText(news.getLic_num());
        listItemView.yt.setText(news.getBusi_yt());
        // Upload status 1 shows 上传成功 (uploaded); any other value, 0 included, shows 未上传 (not
        // uploaded).
        listItemView.upstats.setText(news.getUp_status()==1?"上传成功":"未上传");
        listItemView.date.setText(news.getBar_time());
        // Latitude comes first: lat 30.5 and lng 114.3 give 纬度：30.5，经度：114.3.
        listItemView.lnlg.setText("纬度："+news.getLat()+"，经度："+news.getLng());
        // The flag shows only when bar_time is today and is GONE otherwise, freeing its space;
        // setting it in both branches also clears the state a recycled row carried.
        if(DateUtils.isToday(news.getBar_time())){
        	listItemView.flag.setVisibility(View.VISIBLE);
        }else{
        	listItemView.flag.setVisibility(View.GONE);
        }
        return convertView;     
    }     
         
}
