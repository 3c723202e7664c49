/*
 * Callback with one method for cancelling a forced upgrade.
 */
package com.huawei.digital.tv.update;

public interface ForceUpgradeCallback {

    void onCancle();
}
