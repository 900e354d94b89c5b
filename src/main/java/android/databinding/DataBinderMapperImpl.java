/*
 * Maps layout resource ids and layout tag strings to the binding classes for eleven layouts, and
 * maps binding-resource ids to property names. The single-view getDataBinder takes a layout id
 * plus an inflated root view. It checks that the view's tag equals the one tag expected for that
 * layout, then constructs the matching binding class. getLayoutId runs the other way, turning a
 * tag string back into its layout id, so both switches must list the same layouts with the same
 * tag strings or a tag accepted by one is rejected by the other. The only state is the static name
 * table.
 */
package android.databinding;

import android.view.View;

import com.ellevik.txaflyer.R;
import com.ellevik.txaflyer.databinding.ActivityBetteryChartBinding;
import com.ellevik.txaflyer.databinding.ActivityGpsBinding;
import com.ellevik.txaflyer.databinding.ActivityScanBleBinding;
import com.ellevik.txaflyer.databinding.ActivitySettingBinding;
import com.ellevik.txaflyer.databinding.BluetoothDeviceItemBinding;
import com.ellevik.txaflyer.databinding.CellVoltageItemBinding;
import com.ellevik.txaflyer.databinding.FileNameItemBinding;
import com.ellevik.txaflyer.databinding.ItemGpsBinding;
import com.ellevik.txaflyer.databinding.ParamsSettingItemBinding;
import com.ellevik.txaflyer.databinding.PopChoiceFileLayoutBinding;
import com.ellevik.txaflyer.databinding.PopUpgradeProgressLayoutBinding;

class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * convertBrIdToString reads this array by position, so an id's name is the entry at that index.
   * For example, id 1 gives "device" and id 8 gives "signalData".
   */
  private static class InnerBrLookup {
    static String[] names = {"_all", "device", "foilBatteryData", "foilSystemStatus", "gps", "handlerSystemStatus", "paramsData", "sensorData", "signalData"};
  }

  /**
   * Builds the binding for a single-root layout. The layout id picks the case, and the root view's
   * tag must then equal "layout/<layout name>_0" for that same layout before the binding class is
   * constructed with the component and view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
  switch(layoutId) {
                  // Every case repeats the same check. A missing tag throws RuntimeException, a
                  // tag for another layout throws IllegalArgumentException naming the received
                  // tag, and only an exact string match builds the binding. For example, id
                  // activity_gps with tag "layout/item_gps_0" throws rather than returning an
                  // ItemGpsBinding.
                  case R.layout.activity_bettery_chart: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          // Calling equals on the literal means a tag that is not a String fails the match without
          // throwing here, and then reaches the IllegalArgumentException below.
          if ("layout/activity_bettery_chart_0".equals(tag)) {
            return new ActivityBetteryChartBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_bettery_chart is invalid. Received: " + tag);
        }
                      case R.layout.activity_gps: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/activity_gps_0".equals(tag)) {
            return new ActivityGpsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_gps is invalid. Received: " + tag);
        }
                      case R.layout.activity_scan_ble: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/activity_scan_ble_0".equals(tag)) {
            return new ActivityScanBleBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_scan_ble is invalid. Received: " + tag);
        }
                      case R.layout.activity_setting: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
                      case R.layout.bluetooth_device_item: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/bluetooth_device_item_0".equals(tag)) {
            return new BluetoothDeviceItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bluetooth_device_item is invalid. Received: " + tag);
        }
                      case R.layout.cell_voltage_item: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/cell_voltage_item_0".equals(tag)) {
            return new CellVoltageItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for cell_voltage_item is invalid. Received: " + tag);
        }
                      case R.layout.file_name_item: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/file_name_item_0".equals(tag)) {
            return new FileNameItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for file_name_item is invalid. Received: " + tag);
        }
                      case R.layout.item_gps: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/item_gps_0".equals(tag)) {
            return new ItemGpsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_gps is invalid. Received: " + tag);
        }
                      case R.layout.params_setting_item: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/params_setting_item_0".equals(tag)) {
            return new ParamsSettingItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for params_setting_item is invalid. Received: " + tag);
        }
                      case R.layout.pop_choice_file_layout: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/pop_choice_file_layout_0".equals(tag)) {
            return new PopChoiceFileLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for pop_choice_file_layout is invalid. Received: " + tag);
        }
                      case R.layout.pop_upgrade_progress_layout: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/pop_upgrade_progress_layout_0".equals(tag)) {
            return new PopUpgradeProgressLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for pop_upgrade_progress_layout is invalid. Received: " + tag);
        }
                }
    // Reached only when layoutId matches none of the eleven cases, so an unknown layout yields
    // null rather than an exception.
    return null;
  }

  /**
   * Multi-root form: no layout is handled here, so null comes back for every id and view array.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
  return null;
  }
  /**
   * Reverse of the single-view getDataBinder: turns a root tag back into its layout id. A null tag
   * returns 0 before the switch, because switching on a null String throws NullPointerException.
   * Unknown tags also end at 0. For example, "layout/params_setting_item_0" gives
   * R.layout.params_setting_item.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/file_name_item_0":
        return R.layout.file_name_item;
      case "layout/bluetooth_device_item_0":
        return R.layout.bluetooth_device_item;
      case "layout/activity_gps_0":
        return R.layout.activity_gps;
      case "layout/activity_setting_0":
        return R.layout.activity_setting;
      case "layout/activity_scan_ble_0":
        return R.layout.activity_scan_ble;
      case "layout/params_setting_item_0":
        return R.layout.params_setting_item;
      case "layout/activity_bettery_chart_0":
        return R.layout.activity_bettery_chart;
      case "layout/item_gps_0":
        return R.layout.item_gps;
      case "layout/cell_voltage_item_0":
        return R.layout.cell_voltage_item;
      case "layout/pop_choice_file_layout_0":
        return R.layout.pop_choice_file_layout;
      case "layout/pop_upgrade_progress_layout_0":
        return R.layout.pop_upgrade_progress_layout;
      default:
        break;
    }
    return 0;
  }
  /**
   * Checks bounds before indexing, so an out-of-range id returns null instead of throwing
   * ArrayIndexOutOfBoundsException. With nine names, valid ids run from 0 to 8, so both 9 and -1
   * give null.
   */
  @Override
  public String convertBrIdToString(int id) {
    if (id < 0 || id >= InnerBrLookup.names.length) {
      return null;
    }
    return InnerBrLookup.names[id];
  }
}
