/*
 * Routes clicks to one of six behaviours chosen by a kind code fixed at construction, casting the
 * stored target to the type that case needs. These cover payment web view navigation, date
 * selector mode toggling, dialog button messages, a provider call, collapsing a toolbar action
 * view, and navigation menu item selection.
 */
package app.webpay;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import l.a1;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            // Works only while a listener is set; the view is disabled at once and DelayedClick is
            // posted for it after 256 ms, so repeated taps in between are ignored.
            case 0: {
                WebViewListener listener = ((PayWebView) target).listener;
                if (listener != null) {
                    v.setEnabled(false);
                    PayWebView.mainHandler.postDelayed(new DelayedClick(1, v), 256L);
                    PayWebView webView = (PayWebView) target;
                    if (v == webView.backButton) {
                        PayContext context = (PayContext) listener;
                        synchronized (context) {
                            // Back navigation runs while holding the PayContext's monitor.
                            context.goBack();
                        }
                    } else if (v == webView.refreshButton) {
                        synchronized ((PayContext) listener) {
                            // After a reload, the refresh button is hidden until something shows
                            // it again.
                            webView.getWebView().reload();
                            webView.getRefreshButton().setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            }
            case 1: {
                com.google.android.material.datepicker.k_2 dateSelector = (com.google.android.material.datepicker.k_2) target;
                int currentMode = dateSelector.a0;
                // Toggles a0 between 1 and 2 through N; any other value is left unchanged.
                if (currentMode == 2) {
                    dateSelector.N(1);
                } else if (currentMode == 1) {
                    dateSelector.N(2);
                }
                break;
            }
            case 2: {
                f.d_2 dialog = (f.d_2) target;
                Button button = dialog.f;
                // Sends message code 1 carrying dialog.b to the handler in dialog.v.
                Message msg = dialog.v.obtainMessage(1, dialog.b);
                msg.sendToTarget();
                break;
            }
            case 3: {
                j.a_2 provider = (j.a_2) target;
                provider.a();
                break;
            }
            case 4: {
                Toolbar toolbar = (Toolbar) target;
                a1 actionView = toolbar.M_3;
                k.n_2 menuItem = actionView == null ? null : actionView.b;
                // Collapses only when an action view with a menu item exists.
                if (menuItem != null) {
                    menuItem.collapseActionView();
                }
                break;
            }
            default: {
                w2.d_2 itemView = (w2.d_2) v;
                k.n_2 menuItem = itemView.getItemData();
                w2.f_2 menuView = (h2.b_2) target;
                // The item is checked only when F.q returns false for it.
                if (!menuView.F.q(menuItem, menuView.E, 0)) {
                    menuItem.setChecked(true);
                }
                break;
            }
        }
    }
}
