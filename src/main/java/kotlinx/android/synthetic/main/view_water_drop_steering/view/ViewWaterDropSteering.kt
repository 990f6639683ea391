/*
 * Each getter calls findViewById on every access and caches nothing, so repeated use repeats the
 * lookup. The generic type is taken from the declared property type. A receiver without that id
 * fails with a null exception, because the types are non-null. A view of another class fails with
 * a ClassCastException.
 */
package kotlinx.android.synthetic.main.view_water_drop_steering.view

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.views.WaterDropView

/**
 * The views of layout view_water_drop_steering, read from a view that holds it. Each property
 * looks its view up by the id of the same name.
 */
val View.water_drop: WaterDropView get() = findViewById(R.id.water_drop)
/**
 * Typed as CompoundButton, so callers can read and set its checked state directly.
 */
val View.water_drop_boost: CompoundButton get() = findViewById(R.id.water_drop_boost)
val View.boost_text_view: TextView get() = findViewById(R.id.boost_text_view)
val View.boost_group: View get() = findViewById(R.id.boost_group)
val View.three_point: View get() = findViewById(R.id.three_point)
val View.arrow_up_image_view: ImageView get() = findViewById(R.id.arrow_up_image_view)
val View.arrow_down_image_view: ImageView get() = findViewById(R.id.arrow_down_image_view)
val View.view3: View get() = findViewById(R.id.view3)
/**
 * The error properties below look up views by id, so they are found only when that id exists
 * inside the receiver.
 */
val View.layout_main_error: View get() = findViewById(R.id.layout_main_error)
val View.group_error: View get() = findViewById(R.id.group_error)
val View.img_error: ImageView get() = findViewById(R.id.img_error)
val View.text_error: TextView get() = findViewById(R.id.text_error)
val View.text_error_main: TextView get() = findViewById(R.id.text_error_main)
val View.text_error_detail: TextView get() = findViewById(R.id.text_error_detail)
val View.temp_text_view: TextView get() = findViewById(R.id.temp_text_view)
val View.next_shower_time_text_view: TextView get() = findViewById(R.id.next_shower_time_text_view)
val View.i_am_back_water_drop_text_view: TextView get() = findViewById(R.id.i_am_back_water_drop_text_view)
val View.still_absence_water_drop_text_view: TextView get() = findViewById(R.id.still_absence_water_drop_text_view)
val View.modes_view: View get() = findViewById(R.id.modes_view)
/**
 * Typed only as View, so anything beyond View members needs a cast.
 */
val View.loading_progress: View get() = findViewById(R.id.loading_progress)
