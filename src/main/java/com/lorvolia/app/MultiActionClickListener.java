/*
 * One click listener shared by three screens, with target, source and extra cast according to
 * mode. On the chart, the week button opens a list dialog of weeks. On the edit screen, the
 * confirm button checks the input against the field key and returns it to the caller. Any other
 * mode hands an overlay and a task to FadeOutController.hideOverlay. The objects passed in must
 * match the mode, because each branch casts them without checking.
 */
package com.lorvolia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import tasks.RunnableTask;
import com.lorvolia.app.util.FadeOutController;
import com.lorvolia.app.util.GuardAppUtils;

import java.util.ArrayList;

/**
 * The mode decides the meaning of the three fields. Mode 0 is the chart week picker, mode 1 is the
 * edit-field validator, and any other mode hides an overlay.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Typed only as Object: each branch of onClick casts this to what its mode expects, and the
     * same holds for source and extra.
     */
    public final Object target;
    public final Object source;
    public final Object extra;

    public MultiActionClickListener(Object target, Object source, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.source = source;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                ChartActivity activity = (ChartActivity) this.target;
                // Raw lists: each week appears in the dialog through its toString, and
                // calendarCounts is not read here but passed on to the item listener.
                final ArrayList weeks = (ArrayList) this.source;
                final ArrayList calendarCounts = (ArrayList) this.extra;

                // Checked before anything else, so a rapid second tap never opens a second dialog.
                if (GuardAppUtils.isRapidClick()) {
                    Toast.makeText(activity, "操作太快啦～", Toast.LENGTH_SHORT).show();
                    return;
                }

                // An empty list would open a dialog with nothing to pick, so it is rejected first.
                if (weeks.isEmpty()) {
                    Toast.makeText(activity, "暂无可选的周数据！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Create dialog with ListView
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_week_selector, null);
                ListView weekList = dialogView.findViewById(R.id.weekListView);
                // simple_list_item_1 shows each week as a single line of text, in list order.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                        android.R.layout.simple_list_item_1, weeks);
                weekList.setAdapter(adapter);

                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .create();

                // The dialog is passed in so the item listener can close it after a week is
                // chosen.
                weekList.setOnItemClickListener(new ChartAppItemClickListener(
                        activity, weeks, calendarCounts, dialog));

                GuardAppUtils.showStyledDialog(dialog, activity);
                break;

            case 1:
                EditTextItemActivity editActivity = (EditTextItemActivity) this.target;
                EditText editText = (EditText) this.source;
                TextView valueText = (TextView) this.extra;

                // Trimming comes first, so input made only of spaces counts as empty, and spaces
                // around the text never count toward the length limits or reach the returned
                // fieldValue.
                String inputValue = editText.getText().toString().trim();
                String fieldKey = editActivity.key;
                String defaultText = editActivity.rule;

                // Empty input is rejected only for nickname and avgDuration. Other fields accept
                // it and return an empty string as fieldValue.
                if (inputValue.isEmpty()) {
                    if ("nickname".equals(fieldKey)) {
                        EditTextItemActivity.setErrorText(valueText, "昵称不能为空");
                        return;
                    }
                    if ("avgDuration".equals(fieldKey)) {
                        EditTextItemActivity.setErrorText(valueText, "请输入 1～99 的整数");
                        return;
                    }
                    // Both accepted paths put the rule text back in gray, replacing whatever
                    // setErrorText showed on an earlier attempt.
                    valueText.setTextColor(0xFF888888);
                    valueText.setText(defaultText);
                } else {
                    // Limits count UTF-16 characters from length(), after trimming.
                    switch (fieldKey) {
                        case "shiningMoment":
                            // A trimmed text of 21 characters is rejected and one of 20 is
                            // accepted; the other limits below work the same way.
                            if (inputValue.length() > 20) {
                                EditTextItemActivity.setErrorText(valueText, "最多20个字");
                                return;
                            }
                            break;
                        case "reminder":
                            if (inputValue.length() > 30) {
                                EditTextItemActivity.setErrorText(valueText, "最多30个字");
                                return;
                            }
                            break;
                        case "nickname":
                            if (inputValue.length() > 10) {
                                EditTextItemActivity.setErrorText(valueText, "昵称不能超过10个字符");
                                return;
                            }
                            break;
                        case "avgDuration":
                            // Non-numeric text and values outside 1 to 99 get different messages.
                            // Leading zeros such as "05" are accepted as 5.
                            try {
                                // A number too large for an int, such as "99999999999", throws
                                // NumberFormatException and gets the invalid-number message, while
                                // "0" and "100" parse and get the range message.
                                int dur = Integer.parseInt(inputValue);
                                if (dur < 1 || dur > 99) {
                                    EditTextItemActivity.setErrorText(valueText, "请输入 1～99 的整数");
                                    return;
                                }
                            } catch (NumberFormatException ex) {
                                EditTextItemActivity.setErrorText(valueText, "请输入有效数字");
                                return;
                            }
                            break;
                        // Any other key has no length or format limit.
                        default:
                            break;
                    }
                    valueText.setTextColor(0xFF888888);
                    valueText.setText(defaultText);
                }

                // This point is reached only after validation passes, and the trimmed text is
                // returned as a string, even for avgDuration.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("fieldKey", editActivity.key);
                resultIntent.putExtra("fieldValue", inputValue);
                // The caller reads the fieldKey and fieldValue extras.
                editActivity.setResult(Activity.RESULT_OK, resultIntent);
                // setResult comes before finish, because the caller receives only a result that is
                // set before the activity finishes.
                editActivity.finish();
                break;

            default:
                // extra may be any RunnableTask, and it is passed unchanged to hideOverlay.
                FadeOutController controller = (FadeOutController) this.target;
                FrameLayout overlay = (FrameLayout) this.source;
                controller.hideOverlay(overlay,
                        (RunnableTask) this.extra);
                break;
        }
    }
}
