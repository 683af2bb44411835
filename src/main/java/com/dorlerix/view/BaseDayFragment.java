/*
 * A fragment holding a table of time buttons, inflated from R.layout.fragment_one, from which a
 * booking time is picked. All three public methods walk every button row by row with the shared
 * buttonIndex. When TechnicianOrderActivity.classname equals "TechnicianOrderActivity", each
 * button's enabled state comes from the entry at the same position in one of that activity's
 * static lists. showButton uses list1 and also disables any time earlier than now plus 45 minutes;
 * setListener (list2) and setListener1 (list3) skip the time check. A click returns "day time" to
 * the foreground DayActivity through setResult(1, intent) and finishes it.
 */
package com.dorlerix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dorlerix.activity.DayActivity;
import com.dorlerix.activity.TechnicianOrderActivity;
import com.dorlerix.util.MyApp;
import com.dorlerix.ylsz.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseDayFragment extends Fragment {
    protected Context mContext;
    protected View mMainView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the application context rather than the activity itself.
        mContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_one, container, false);;
        // tb is read by all three public methods, so they work only after this view is created.
        tb = (TableLayout) mMainView.findViewById(R.id.fragment_one_tb);
       return mMainView;
    }

    private TableLayout tb;
    // 时间按钮在可选标记列表中的位置
    int buttonIndex;
    /**
     * @desc 显示可订时间,取消不可用按钮事件
     */
    public void showButton() {
        // buttonIndex counts across all rows, so the n-th button overall pairs with the n-th list
        // entry; buttons past the list's end keep their current state.
        buttonIndex = 0;
        // 格式化时间23:59
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        // Now plus 45 minutes: at 14:20 this gives "15:05", and only buttons from 15:05 on stay
        // bookable.
        Date curDate = new Date(System.currentTimeMillis() + 45 * 60 * 1000);
        String currentTime = formatter.format(curDate);
        // 45分钟后已是明天时,今天的时间都不可订
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // If the 45 minutes cross midnight, for example 23:30 becoming 00:15, "24:00" makes
        // compareTime false for every hour 0–23, so every button is disabled.
        if (!day.format(curDate).equals(day.format(new Date()))) {
            currentTime = "24:00";
        }

        // Every table child is cast to TableRow and every cell to Button; any other child type
        // throws ClassCastException.
        int tr_count = tb.getChildCount();
        /*
         * 遍历时间表,设置按钮可不可用
         */
        for (int i = 0; i < tr_count; ++i) {

            TableRow tr = (TableRow) tb.getChildAt(i);
            for (int j = 0; j < tr.getChildCount(); ++j) {
                final Button btn = (Button) tr.getChildAt(j);
                // 对选择时间的时间段进行合法的标记，在本技师的时间列表中，不可选的按钮不能按
                if (TechnicianOrderActivity.classname != null
                        && TechnicianOrderActivity.classname.equals("TechnicianOrderActivity") && buttonIndex < TechnicianOrderActivity.list1.size()) {

                    // A true entry disables the button and any other value enables it; the time
                    // check below can still disable it afterwards.
                    btn.setEnabled(Boolean.valueOf(TechnicianOrderActivity.list1.get(buttonIndex)) ? false
                            : true);
                    buttonIndex++;
                }

                // 设置可订时间
                if (compareTime(currentTime, btn.getText().toString())) {
                    // 选择那天时间

                    // 添加监听
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The click does nothing unless the foreground activity's class name
                            // contains "DayActivity".
                            Activity activity = MyApp.getInstance().getCurrentActivity();
                            if(activity.getClass().getName().contains("DayActivity")){
                                DayActivity dc = (DayActivity) MyApp.getInstance()
                                        .getCurrentActivity();
                                // getCurrentActivity()方法的返回值是前台活动类的引用
                                String dateStr = dc.getDay(); // 获取选择的日
                                String timeStr = ((Button) arg0).getText()
                                        .toString();
                                Intent it = new Intent();
                                // The extra holds the selected day, a space, then the button text,
                                // such as "<day> 09:30".
                                it.putExtra("time", dateStr + " " + timeStr);
                                // Result code 1 carries the chosen time back to whatever started
                                // the DayActivity.
                                dc.setResult(1, it);
                                dc.finish();
                            }
                        }
                    });
                } else {
                    // 不可订时间(不予设置监听)
                    btn.setEnabled(false);
                }
            }
        }
    }

    /**
     * @desc 显示可预定时间,取消不可用按钮事件
     */
    public void setListener() {
        // Same table walk as showButton, but it uses list2 and attaches a listener to every button
        // whatever the time.
        buttonIndex = 0;
        // 格式化时间23:59
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String currentTime = formatter.format(curDate);
        int tr_count = tb.getChildCount();
        /*
         * 遍历时间表,设置按钮可不可用
         */
        for (int i = 0; i < tr_count; ++i) {
            TableRow tr = (TableRow) tb.getChildAt(i);
            for (int j = 0; j < tr.getChildCount(); ++j) {
                Button btn = (Button) tr.getChildAt(j);

                // 对选择时间的时间段进行合法的标记，在本技师的时间列表中，不可选的按钮不能按,只用于预约技师的时间
                if (TechnicianOrderActivity.classname != null
                        && TechnicianOrderActivity.classname.equals("TechnicianOrderActivity") && buttonIndex < TechnicianOrderActivity.list2.size()) {

                    btn.setEnabled(Boolean.valueOf(TechnicianOrderActivity.list2.get(buttonIndex)) ? false
                            : true);

                    buttonIndex++;
                }

                // 不比较当前时间，均设置点击监听
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        DayActivity dc = (DayActivity) MyApp.getInstance().getCurrentActivity();
                        String dateStr = dc.getDay();
                        String timeStr = ((Button) arg0).getText().toString();
                        Intent it = new Intent();
                        it.putExtra("time", dateStr + " " + timeStr);
                        dc.setResult(1, it);
                        dc.finish();
                    }
                });
            }
        }
    }

    /**
     * @descn 显示可预定时间,取消不可用按钮事件
     */
    public void setListener1() {
        // Identical to setListener except that the availability flags come from list3.
        buttonIndex = 0;
        // 格式化时间23:59
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String currentTime = formatter.format(curDate);
        int tr_count = tb.getChildCount();
        /*
         * 遍历时间表,设置按钮可不可用
         */
        for (int i = 0; i < tr_count; ++i) {
            TableRow tr = (TableRow) tb.getChildAt(i);
            for (int j = 0; j < tr.getChildCount(); ++j) {
                Button btn = (Button) tr.getChildAt(j);

                // 对选择时间的时间段进行合法的标记，在本技师的时间列表中，不可选的按钮不能按,只用于预约技师的时间
                if (TechnicianOrderActivity.classname != null && TechnicianOrderActivity.classname.equals("TechnicianOrderActivity") && buttonIndex < TechnicianOrderActivity.list3.size()) {

                    btn.setEnabled(Boolean.valueOf(TechnicianOrderActivity.list3.get(buttonIndex)) ? false : true);

                    buttonIndex++;
                }

                // 不比较当前时间，均设置点击监听
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        DayActivity dc = (DayActivity) MyApp.getInstance().getCurrentActivity();
                        String dateStr = dc.getDay();
                        String timeStr = ((Button) arg0).getText().toString();
                        Intent it = new Intent();
                        it.putExtra("time", dateStr + " " + timeStr);
                        dc.setResult(1, it);
                        dc.finish();
                    }
                });
            }
        }
    }


    /**
     * 比较两个时间的先后，返回true，表示第一个时间不晚于第二个时间
     */
    private boolean compareTime(String time1, String time2) {
        // Returns true when time2 is at or after time1; both must be "H:mm" with numeric parts, or
        // parsing throws.
        String[] temp1 = time1.split(":");
        String[] temp2 = time2.split(":");
        int h1 = Integer.valueOf(temp1[0]);
        int m1 = Integer.valueOf(temp1[1]);
        int h2 = Integer.valueOf(temp2[0]);
        int m2 = Integer.valueOf(temp2[1]);
        // With time1 "15:05", a "15:00" button has equal hours and 0 < 5, so it returns false;
        // "15:30" returns true.
        if (h2 > h1) {
            return true;
        } else if (h2 == h1) {
            if (m2 >= m1)
                return true;
        }

        return false;
    }

}//end class
