/*
 * Builds and shows a single shared dialog with a payment notice and reports the user's choice
 * through a DialogCallBack. The layout is inflated from dynamicContext's resources and its check
 * area is hidden. Each button dismisses the dialog before calling its own callback. Any dismissal
 * runs backCallBack and clears the static reference, so the next call can build a fresh dialog.
 */
package com.huawei.digital.tv.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.digital.tv.R;

public class DialogUtil
{
    /**
     * Holds the dialog while it is open; a new dialog is built only when this is null.
     */
    private static Dialog dialog = null;
    
    /**
     * 显示取消支付的弹框
     * */
    public static void showCancelPaymentDialog(Context currentContext, Context dynamicContext, final DialogCallBack callBack)
    {
        // A call made while a dialog is already open does nothing, and its callback is never
        // invoked.
        if(dialog == null)
        {
            // The view is inflated and the dialog window created on dynamicContext, whose resources
            // hold the layout, strings and style.
            View view = initDialogLayout(currentContext, dynamicContext);
            dialog = new Dialog(dynamicContext, R.style.sdk_dialog);
            dialog.setContentView(view);
            // Cancelling with the back key also dismisses the dialog, so that path reaches only
            // backCallBack.
            dialog.setCancelable(true);
            //设置弹框属性
            TextView title = (TextView) view.findViewById(R.id.upgrade_head_left);
            TextView updatecontent = (TextView) view.findViewById(R.id.upgrade_content);
            Button left = (Button) view.findViewById(R.id.upgrade_btn_right);
            Button right = (Button) view.findViewById(R.id.upgrade_btn_left);
            //隐藏右上角的checkBox
            LinearLayout checkLayout = (LinearLayout) view.findViewById(R.id.check_layout);
            checkLayout.setVisibility(View.GONE);
            //事件监听
            left.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismissing here also fires the dismiss listener, so backCallBack is reported
                    // as well as cancelCallBack.
                    dialog.dismiss();
                    if(callBack!=null)
                        callBack.cancelCallBack();                
                }
            });
            right.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    if(callBack!=null)
                        callBack.sureCallBack();
                }
            });
            
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    if(callBack!=null)
                        callBack.backCallBack();
                    // The field is qualified because the listener parameter named dialog hides it;
                    // clearing it lets a later call create a new dialog.
                    DialogUtil.dialog = null;
                }
            });
            
            title.setText(R.string.mdtry_updt_dlg_tit);
            updatecontent.setText(R.string.notice_payment_sendsms_text);
            left.setText(R.string.updt_dlg_back_btn_txt);
            right.setText(R.string.updt_dlg_conf_btn_txt);
            dialog.show();

        }
    }
    
    /**
     * 构建弹框
     */
    private static View initDialogLayout(Context currentContext, Context dynamicContext)
    {
        int id = R.layout.dialog_common_layout_land;
        LayoutInflater layoutInflater = LayoutInflater.from(dynamicContext);
        // The view is inflated with no parent, and the caller sets the result directly as the
        // dialog content.
        return layoutInflater.inflate(id, null);
    }
}
