/*
 * Opens the seat-picking popup for the city order form once a passenger count has been chosen. It
 * asks the activity for the seats already taken on the selected shift. It then fills the shared
 * selectNumberAdapter with the offered seat labels and the taken ones, and shows the popup. On
 * confirm, the picked seats are written back to the activity's seatNumber and the seat text view;
 * tapping the top area only closes the popup. All state lives on the activity, so this action only
 * reads and writes its fields.
 */
package com.example.flyhorse.ui.main.add_order

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.utils.clickDelay
import com.example.flyhorse.R
import com.example.flyhorse.ui.DialogUtil

/**
 * Called as a plain function; each call runs the whole check, fetch and popup flow once.
 */
internal class SeatPopupAction(private val activity: AddCityOrderActivity) : () -> Unit {
  override fun invoke() {
    // -1 means no passenger count has been chosen, so there is nothing to match seats against.
    if (activity.peopleNumber==-1){
      Toast.makeText(activity,"请先选择乘车人数",Toast.LENGTH_SHORT).show()
      return
    }
    if (activity.laveSeatNumber.isEmpty()){
      Toast.makeText(activity,"请先选择乘车人数",Toast.LENGTH_SHORT).show()
      return
    }
    // The content is a comma-separated list of seats already taken on this shift, loaded into
    // haveContent.
    activity.callSeat(activity.lineShiftDriverId){
      // data is passed to addSeat, and its contents then become the adapter's list; it is new on
      // every call.
      val data=arrayListOf<String>()
      // An empty content string splits into one empty entry, not an empty list.
      val haveDataList = it.content.split(",")
      val pop=DialogUtil.getPopupwindow(activity,R.layout.pop_select_number)
      // Under 6 total seats, 4 are offered; otherwise 6.
      if (activity.totalSeat<6){
        activity.addSeat( 4,data)
        pop.contentView.findViewById<ImageView>(R.id.iv_leat_num).setImageResource(R.mipmap.seat_five)
      }else{
        activity.addSeat( 6,data)
        pop.contentView.findViewById<ImageView>(R.id.iv_leat_num).setImageResource(R.mipmap.seat_seven)
      }
      // Four columns, so 4 offered seats fill one row and 6 spill into a second row.
      pop.contentView.findViewById<RecyclerView>(R.id.recycler_view_people_number).layoutManager = GridLayoutManager(activity,4)
      pop.contentView.findViewById<RecyclerView>(R.id.recycler_view_people_number).adapter=activity.selectNumberAdapter
      // The adapter is reused each time the popup opens, so the earlier picks and taken seats are
      // cleared first.
      activity.selectNumberAdapter.haveContent.clear()
      activity.selectNumberAdapter.selectPosition.clear()
      activity.selectNumberAdapter.haveContent.addAll(haveDataList)
      activity.selectNumberAdapter.data.clear()
      activity.selectNumberAdapter.data.addAll(data)
      activity.selectNumberAdapter.notifyDataSetChanged()
      pop.contentView.findViewById<TextView>(R.id.tv_pop_sure_people_number).clickDelay {
        // The pick must match peopleNumber exactly. For example, peopleNumber 2 needs exactly two
        // seats.
        if (activity.peopleNumber!=activity.selectNumberAdapter.selectPosition.size){
          Toast.makeText(activity,"请选择${activity.peopleNumber}个座位",Toast.LENGTH_SHORT).show()
          return@clickDelay
        }
        // With peopleNumber 0 the check above passes with nothing picked; this rejects that case.
        if (activity.selectNumberAdapter.selectPosition.size==0){
          Toast.makeText(activity,"请选择位置",Toast.LENGTH_SHORT).show()
          return@clickDelay
        }
        // peopleStr is what goes out as seatNumber in the order request, while peopleStrAll is
        // only shown on the form.
        activity.seatNumber=activity.selectNumberAdapter.peopleStr
        activity.findViewById<TextView>(R.id.rv_select_zw).text=activity.selectNumberAdapter.peopleStrAll
        pop.dismiss()
      }
      pop.contentView.findViewById<View>(R.id.view_top_number).clickDelay {
        pop.dismiss()
      }
      // The window's decor view is the anchor the popup is shown against.
      pop.showDown(activity.window.decorView)
    }
  }
}
