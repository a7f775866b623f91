/*
 * Dispatches a view click to a behavior chosen by the kind value fixed at construction, casting
 * the shared target and data fields to whatever types that branch expects. Adapters, fragments,
 * activities and a service build one listener per bound view, passing themselves (or an owner) as
 * target and the clicked model item, a view to update or shared state as data. Because the casts
 * happen only inside onClick, a target or data of the wrong class for a kind fails with a
 * ClassCastException at click time, not at construction. Many branches begin with
 * GuardAppUtils.isRapidClick() to drop repeated taps, then mutate state on the target and refresh
 * its views.
 */
package app.image;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.MultiCallback;

import com.lorvolia.app.AddRuleActivity;
import com.lorvolia.app.ActivityHolder;
import com.lorvolia.app.AppInfo;
import com.lorvolia.app.AppListAdapter;
import com.lorvolia.app.AuthActivity;
import com.lorvolia.app.CloseGuardPhraseActivity;
import com.lorvolia.app.CustomQuoteActivity;
import com.lorvolia.app.GuardStrengthActivity;
import com.lorvolia.app.GuardianUnlockActivity;
import com.lorvolia.app.HomeFragment;
import com.lorvolia.app.InterceptCache;
import com.lorvolia.app.InterceptedAppAdapter;
import com.lorvolia.app.PickAppActivity;
import com.lorvolia.app.PlanFragment;
import com.lorvolia.app.PlanLoadTask;
import com.lorvolia.app.ProUpgradeActivity;
import com.lorvolia.app.RecordListFragment;
import com.lorvolia.app.SchulteOverlayService;
import com.lorvolia.app.SelectAppActivity;
import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.model.GuardianAction;
import com.lorvolia.app.model.OpenReason;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.model.ProPlan;
import com.lorvolia.app.model.RuleEntity;
import com.lorvolia.app.model.SelectableApp;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.GuardianDialogClickListener;
import com.lorvolia.app.util.GuardianLockUtil;
import com.lorvolia.app.util.InterceptDialogView;
import com.lorvolia.app.util.InterceptedAppSet;
import com.lorvolia.app.util.StopGuardRunnable;

import tasks.RunnableTask;

import com.lorvolia.app.TaskHandler;






import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Click listener whose action is chosen by {@code kind}. */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * 0: select application
     * 1: select Pro plan
     * 2: pick date
     * 3: send verify code
     * 4: save guardian phrase
     * 5: edit quote
     * 6: toggle guardian
     * 7: configure strength
     * 8: jump to today
     * 9: edit rule
     * 10: tap grid cell
     * 11: batch add apps
     * other: select open reason
     */
    public final int kind;
    /**
     * Object the branch acts on; its class depends on kind, for example the MultiTypeAdapter for
     * kinds 0 and 1, an AuthActivity for kind 3 and the overlay service for kind 10.
     */
    public final Object target;
    /**
     * Per-branch payload: the clicked model item (AppInfo, ProPlan, RuleEntity, OpenReason), a
     * view the branch updates, or shared state such as SharedPreferences or an InterceptedAppSet.
     */
    public final Object data;

    /**
     * Stores the three values without checks; the caller must pair target and data with the types
     * the chosen kind casts them to.
     */
    public ActionClickListener(Object target, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // Every case ends in return, so no branch falls through into the next one.
        switch (kind) {
            case 0: {
                // The adapter's extra holds the callback whose target is the PickAppActivity; when
                // it is null the tap does nothing.
                MultiCallback callback = (MultiCallback) ((MultiTypeAdapter) target).extra;
                if (callback != null) {
                    Activity activity = (PickAppActivity) callback.target;
                    Intent intent = new Intent();
                    AppInfo item = (AppInfo) data;
                    intent.putExtra("appName", item.getName());
                    intent.putExtra("packageName", item.getPackageName());
                    // The caller reads the "appName" and "packageName" extras set above.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                return;
            }
            case 1: {
                // Selecting a plan writes its code into the plan adapter's context field, and
                // notifyDataSetChanged rebinds every row so rows whose code equals it get the
                // selected background and the rest the normal one.
                MultiCallback callback = (MultiCallback) ((MultiTypeAdapter) target).extra;
                if (callback != null) {
                    ProUpgradeActivity activity = (ProUpgradeActivity) callback.target;
                    ProPlan plan = (ProPlan) data;
                    activity.selectedPlan = plan;
                    MultiTypeAdapter planAdapter = activity.planAdapter;
                    planAdapter.context = plan.code;
                    planAdapter.notifyDataSetChanged();
                    // Called after selectedPlan is assigned so the purchase button reflects the
                    // plan just tapped.
                    activity.updatePurchaseButton();
                }
                return;
            }
            case 2: {
                CalendarAdapter model = (CalendarAdapter) ((MultiCallback) target).target;
                // The old center is saved first so both the previous and the new highlighted cells
                // are rebound; moving from position 5 to 8 refreshes only those two cells instead
                // of the whole calendar.
                int oldCenter = model.centerPosition;
                // today is assigned first and its position becomes the new center.
                model.centerPosition = model.positionOf(model.today = (LocalDate) data);
                model.refreshPosition(oldCenter);
                model.refreshPosition(model.centerPosition);
                TaggedImageTarget listener = model.listener;
                // The listener is optional; without it only the calendar highlight moves and no
                // plan reload happens.
                if (listener != null) {
                    LocalDate date = model.today;
                    PlanFragment fragment = (PlanFragment) listener.tag;
                    fragment.selectedDate = date;
                    PlanFragment.updateDateView(date, (TextView) listener.target);
                    fragment.reloadPlans();
                }
                return;
            }
            case 3: {
                AuthActivity activity = (AuthActivity) target;

                // Validation order: drop rapid repeats, reject an empty trimmed address, then
                // reject one that fails Android's EMAIL_ADDRESS pattern, each with its own toast.
                if (GuardAppUtils.isRapidClick()) return;

                String email = activity.accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(activity, "请输入邮箱", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(activity, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(activity, "请输入邮箱", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The loading indicator and the disabled code view are set before the request is
                // queued; codeView is handed to the TaskHandler below together with the activity.
                GuardAppUtils.showLoading(activity, "正在发送...");
                TextView codeView = (TextView) data;
                codeView.setEnabled(false);

                // A fresh client is built on each send, carrying the application's backend
                // interceptor.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Connect, write and read each get 30 seconds.
                builder.connectTimeout(30L, TimeUnit.SECONDS);
                builder.writeTimeout(30L, TimeUnit.SECONDS);
                builder.readTimeout(30L, TimeUnit.SECONDS);
                builder.addInterceptor(com.lorvolia.app.MyApplication.backendInterceptor);
                OkHttpClient client = builder.build();

                // The only form field is the trimmed email address.
                FormBody.Builder form = new FormBody.Builder();

                // 对数据进行 URL 编码
                form.add("email", email);

                // 构建表单 body
                FormBody requestBody = form.build();

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url("https://www.app.example/api/v2/email/send-code");
                requestBuilder.method("POST", requestBody);  // 传入已编码的请求体
                Request request = requestBuilder.build();

                // enqueue is asynchronous: onClick returns at once and OkHttp delivers the
                // response or failure to the TaskHandler on a worker thread, not on the main
                // thread.
                client.newCall(request).enqueue(new TaskHandler(activity, codeView, 23, false));

                return;
            }
            case 4: {
                // Pro gate first, then two input rules: a non-empty phrase must start with the
                // character 我, and it may be at most 25 characters; an empty phrase passes both
                // and is stored as empty text.
                String[] phrases = CloseGuardPhraseActivity.PHRASES;
                CloseGuardPhraseActivity activity = (CloseGuardPhraseActivity) target;
                if (GuardAppUtils.isRapidClick()) return;
                if (!GuardAppUtils.requireProAction(activity, ProAction.CLOSE_GUARDIAN_PROMISE))
                    return;
                String input = activity.phraseInput.getText().toString().trim();
                // Example: a 26-character phrase that starts with 我 passes this check and is
                // rejected by the length check that follows.
                if (!input.isEmpty() && !input.startsWith("我")) {
                    activity.hintView.setText("试着以“我”开头写一句话，让自己在关闭守护时更冷静");
                    activity.hintView.setVisibility(View.VISIBLE);
                    return;
                }
                if (input.length() > 25) {
                    activity.hintView.setText("太长啦，保持一句话就好（25字以内）");
                    activity.hintView.setVisibility(View.VISIBLE);
                    return;
                }

                // The hint is hidden only once both rules pass, so a corrected phrase clears the
                // earlier warning.
                activity.hintView.setVisibility(View.GONE);
                SharedPreferences prefs = (SharedPreferences) data;
                // Kind 6 reads this key and treats an empty value as no promise, so saving an
                // empty phrase turns off the promise dialog; apply() writes asynchronously.
                prefs.edit().putString("close_guardian_phrase", input).apply();
                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            case 5: {
                // Builds a MultiCallback with code 10 around the holder and passes it to the
                // activity's edit dialog together with the quote being edited.
                if (GuardAppUtils.isRapidClick()) return;
                ActivityHolder holder = (ActivityHolder) target;
                MultiCallback callback = new MultiCallback(10, holder);
                CustomQuoteActivity activity = (CustomQuoteActivity) holder.activity;
                activity.showQuoteDialog("编辑语录", (CustomQuote) data, callback);
                return;
            }
            case 6: {
                // When the guard is running, a locked guardian routes stopping through
                // GuardianUnlockActivity, a saved promise plus the promise capability shows an
                // editable dialog holding that promise, and otherwise a plain confirm dialog is
                // shown; when it is not running, starting requires at least one guarded item and,
                // above the plan's app limit, the unlimited-apps Pro action.
                HomeFragment fragment = (HomeFragment) target;
                if (GuardAppUtils.isRapidClick()) return;

                // Null-safe: a fragment whose items list is null counts as having nothing to
                // guard.
                boolean hasItems = fragment.items != null && !fragment.items.isEmpty();
                Context context = fragment.requireContext();

                Button button = (Button) data;
                if (GuardAppUtils.isGuardRunning(context)) {
                    if (GuardianLockUtil.isGuardianLocked(context)) {
                        GuardianUnlockActivity.launch(context, GuardianAction.STOP_GUARD, null, null, "关闭守护", new StopGuardRunnable(context, button, 0));
                        return;
                    }

                    // Reads the phrase saved under the same key that kind 4 writes, defaulting to
                    // empty when none was saved.
                    String promise = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .getString("close_guardian_phrase", "");
                    if (!promise.isEmpty() && GuardAppUtils.hasCapability(ProAction.CLOSE_GUARDIAN_PROMISE)) {
                        GuardAppUtils.showEditableDialog(context, "关闭守护承诺", "确认关闭", null, promise,
                                new StopGuardRunnable(context, button, 1));
                    } else {
                        GuardAppUtils.showStyledDialog(new AlertDialog.Builder(context)
                                .setTitle("关闭守护")
                                .setMessage("关闭后将无法拦截应用，是否继续？")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new GuardianDialogClickListener(context, button, 0))
                                .create(), context);
                    }
                } else if (!hasItems) {
                    Toast.makeText(context, "请先添加守护应用", Toast.LENGTH_SHORT).show();
                } else if (GuardAppUtils.getInterceptedApps(context).size() > GuardAppUtils.currentCapabilities().appLimit
                        && !GuardAppUtils.requireProAction(context, ProAction.UNLIMITED_GUARD_APPS)) {
                    return;
                } else {
                    // The two list entries map to indices 0 and 1, which
                    // GuardianDialogClickListener mode 1 receives when the user picks a guard
                    // mode.
                    GuardAppUtils.showStyledDialog(new AlertDialog.Builder(context)
                            .setTitle("选择守护方式")
                            .setItems(new String[]{"好友监督", "普通守护"}, new GuardianDialogClickListener(context, button, 1))
                            .create(), context);
                }
                return;
            }
            case 7: {
                // Opens the strength screen for the tapped app, passing its package under
                // "pkgName" and its label under "appName".
                InterceptedAppAdapter adapter = (InterceptedAppAdapter) target;
                Context context = adapter.context;
                Intent intent = new Intent(context, GuardStrengthActivity.class);
                AppInfo item = (AppInfo) data;
                intent.putExtra("pkgName", item.getPackageName());
                intent.putExtra("appName", item.getName());
                context.startActivity(intent);
                return;
            }
            case 8: {
                PlanFragment fragment = (PlanFragment) target;
                // The position of today is taken before the calendar fields change and is handed
                // to the PlanLoadTask posted below.
                fragment.selectedDate = LocalDate.now();
                int position = fragment.dateModel.positionOf(fragment.selectedDate);
                CalendarAdapter dateModel = fragment.dateModel;
                LocalDate selectedDate = fragment.selectedDate;
                // Same two-cell refresh as kind 2: the old and new center positions are rebound so
                // only those cells redraw.
                int oldCenter = dateModel.centerPosition;
                dateModel.today = selectedDate;
                dateModel.centerPosition = dateModel.positionOf(selectedDate);
                dateModel.refreshPosition(oldCenter);
                dateModel.refreshPosition(dateModel.centerPosition);
                // Posted through the fragment's handler, so the task runs after this click handler
                // returns.
                fragment.handler.post(new PlanLoadTask(fragment, position, 2));
                PlanFragment.updateDateView(fragment.selectedDate, (TextView) data);
                fragment.reloadPlans();
                return;
            }
            case 9: {
                if (GuardAppUtils.isRapidClick()) return;
                RecordListFragment fragment = (RecordListFragment) target;
                Intent intent = new Intent(fragment.requireContext(), AddRuleActivity.class);
                intent.putExtra("ruleId", ((RuleEntity) data).id);
                fragment.resultLauncher.launch(intent);
                return;
            }
            case 10: {
                // Each cell's tag holds its number and stepIndex is the next number expected; a
                // matching tap tints the cell, advances stepIndex and updates the prompt, while a
                // wrong tap only tints the cell with another color.
                boolean isRunning = SchulteOverlayService.running;
                SchulteOverlayService service = (SchulteOverlayService) target;
                int clickedValue = (Integer) view.getTag();
                int expectedValue = service.stepIndex;
                TextView cell = (TextView) data;

                if (clickedValue == expectedValue) {
                    cell.setBackgroundTintList(ColorStateList.valueOf(0xFF81C784));
                    // The 180 ms animation runs RunnableTask 19 on the cell when it ends.
                    cell.animate().setDuration(180).withEndAction(new RunnableTask(19, cell)).start();
                    service.stepIndex++;
                    int gridSize = service.getGridSize();
                    // Completion comes when stepIndex passes the cell count: on a 5×5 grid,
                    // tapping 25 makes stepIndex 26, which exceeds 25, so the finished text and
                    // continue button appear.
                    if (service.stepIndex <= gridSize * gridSize) {
                        service.nextTargetText.setText("下一个：" + service.stepIndex);
                    } else {
                        service.nextTargetText.setText("训练完成");
                        service.continueButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    cell.setBackgroundTintList(ColorStateList.valueOf(0xFFF28B82));
                    cell.animate().setDuration(180).withEndAction(new RunnableTask(19, cell)).start();
                }

                // Any tap, right or wrong, restarts the 25-second timeout; removing the pending
                // task first keeps exactly one timeout scheduled.
                service.handler.removeCallbacks(service.timeoutTask);
                service.handler.postDelayed(service.timeoutTask, 25000L);
                return;
            }
            case 11: {
                SelectAppActivity activity = (SelectAppActivity) target;
                if (GuardAppUtils.isRapidClick()) return;
                // busy blocks re-entry while a batch is processed and is reset on each path that
                // leaves this branch.
                if (activity.busy) return;

                activity.busy = true;
                AppListAdapter adapter = activity.adapter;

                Set<String> selectedPackageNames = new HashSet<>();
                // Only entries whose value is true count as selected; unchecked entries may stay
                // in the map as false.
                for (Map.Entry<String, Boolean> entry : ((Map<String, Boolean>) adapter.checkedStates).entrySet()) {
                    if (entry.getValue()) {
                        selectedPackageNames.add(entry.getKey());
                    }
                }

                List<AppInfo> selectedApps = new ArrayList<>();
                // Selected apps are gathered by scanning allApps and then filteredApps, keeping
                // each AppInfo whose package name is in the selected set.
                for (SelectableApp app : (List<SelectableApp>) adapter.allApps) {
                    if (selectedPackageNames.contains(app.getAppInfo().getPackageName())) {
                        selectedApps.add(app.getAppInfo());
                    }
                }

                for (SelectableApp app : (List<SelectableApp>) adapter.filteredApps) {
                    if (selectedPackageNames.contains(app.getAppInfo().getPackageName())) {
                        selectedApps.add(app.getAppInfo());
                    }
                }


                // With nothing selected the branch shows a toast, releases busy and leaves the
                // activity open.
                if (selectedApps.isEmpty()) {
                    Toast.makeText(activity, "请先选择应用", Toast.LENGTH_SHORT).show();
                    activity.busy = false;
                    return;
                }

                int addedCount = 0;
                int existingCount = 0;
                boolean reachedLimit = false;

                InterceptedAppSet interceptedApps = (InterceptedAppSet) data;
                for (AppInfo selected : selectedApps) {
                    // The limit is checked before each app: with mode 5, three stored apps and
                    // four new selections, the first two are added (size 3 to 5), the third finds
                    // 5 ≥ 5 and sets reachedLimit, and the fourth is never examined.
                    if (interceptedApps.interceptedApps.size() >= interceptedApps.mode) {
                        reachedLimit = true;
                        break;
                    }
                    if (interceptedApps.packageNames.contains(selected.getPackageName())) {
                        existingCount++;
                    } else {
                        // New apps go to the front of the list, and packageNames is updated in
                        // step so later duplicates in this batch are counted as existing.
                        interceptedApps.interceptedApps.add(0, selected);
                        interceptedApps.packageNames.add(selected.getPackageName());
                        addedCount++;
                    }
                }

                if (addedCount > 0) {
                    // Persisting and refreshing the cache happen only when something was added;
                    // installedApps shares the live list, while blockedPackages gets a copy of the
                    // package names.
                    SharedPreferences prefs = interceptedApps.appContext.getSharedPreferences("InterceptPrefs", Context.MODE_PRIVATE);
                    String jsonStr = interceptedApps.gson.toJson(interceptedApps.interceptedApps);
                    prefs.edit().putString("InterceptedApps", jsonStr).apply();
                    InterceptCache.installedApps = interceptedApps.interceptedApps;
                    InterceptCache.blockedPackages = new ArrayList<>(interceptedApps.packageNames);
                }

                // Each part of the toast is appended only when it applies, and trim removes the
                // trailing newline when the limit line is absent.
                StringBuilder toastMsg = new StringBuilder();
                if (addedCount > 0) {
                    toastMsg.append("成功添加 ").append(addedCount).append(" 个应用。\n");
                }
                if (existingCount > 0) {
                    toastMsg.append("有 ").append(existingCount).append(" 个应用已存在。\n");
                }
                if (reachedLimit) {
                    toastMsg.append("达到最多只能添加 ").append(activity.appLimit).append(" 个应用的限制。");
                }

                Toast.makeText(activity, toastMsg.toString().trim(), Toast.LENGTH_LONG).show();

                // busy is cleared before finishing, and the screen closes only when at least one
                // app was added, so a batch of only existing apps leaves the user on the list.
                activity.busy = false;
                if (addedCount > 0) {
                    activity.finish();
                }
                return;
            }
            default: {
                // Single-choice reason picker: every child of the reason container is deselected
                // before the tapped view is selected.
                InterceptDialogView clickedView = (InterceptDialogView) target;
                ViewGroup reasonContainer = clickedView.reasonContainer;

                for (int i = 0; i < reasonContainer.getChildCount(); i++) {
                    View child = reasonContainer.getChildAt(i);
                    child.setSelected(false);
                }

                view.setSelected(true);

                OpenReason reason = (OpenReason) data;
                // The reason's code goes into durationMinutes and its label into extra;
                // reasonSelected is set and the hint is cleared and made INVISIBLE, which keeps
                // its layout space.
                clickedView.durationMinutes = reason.code;
                clickedView.extra = reason.label;

                clickedView.reasonSelected = true;
                clickedView.hintView.setText("");
                clickedView.hintView.setVisibility(View.INVISIBLE);
                return;
            }
        }
    }
}
