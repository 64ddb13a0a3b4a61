/*
 * Turns a list of LogRecord into ListView rows. The count and the items come straight from the
 * list, and each item's id is its position. On every call, getView inflates a new row, fills in
 * the time, the user and a relabelled action, and tints the status image by whether the status
 * equals "OK".
 */
package net.dordevo.gate.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import net.dordevo.gate.R
import net.dordevo.gate.model.LogRecord

/**
 * The data adapter for log records. Associates a list of [LogRecord] objects with the app view.
 */
class LogAdapter(private val context: Context, private val data: List<LogRecord>) : BaseAdapter() {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): Any = data[position]

    /**
     * The id equals the position, so row 3 has id 3, whatever record sits there.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // attachToRoot is false because the ListView attaches the row itself; parent only supplies
        // the layout params.
        val rowView = inflater.inflate(R.layout.layout_log, parent, false)
        val log = getItem(position) as LogRecord

        // Set the view elements
        rowView.findViewById<TextView>(R.id.log_record_time).text = log.time
        rowView.findViewById<TextView>(R.id.log_record_user).text = log.user
        // The action codes "button1" and "button2" get fixed labels; any other action text is
        // shown unchanged.
        rowView.findViewById<TextView>(R.id.log_record_action).text =
            when(log.action) {
                "button1" -> "AUTO"
                "button2" -> "SKÚTR"
                else -> log.action
            }

        // Set the status image colour accordingly
        val statusImage = rowView.findViewById<ImageView>(R.id.log_record_status)
        // Only the exact string "OK" gets dordevo_blue; any other status, including "ok", gets the
        // failure colour. MULTIPLY tints the image by multiplying its pixels with that colour.
        statusImage.setColorFilter(
            context.getColor(
                if (log.status == "OK") R.color.dordevo_blue
                else R.color.failure
            ),
            PorterDuff.Mode.MULTIPLY
        )

        // Return the view object.
        rowView.requestLayout()
        return rowView
    }
}
