/*
 * Callbacks through which WLDSLogin reports init, login and upgrade-info results on the main
 * thread.
 */
package com.prisaren.familybox.childrentv.wlds;

public interface LoginCallBack {
    void OnLoginSuccess();

    void OnLoginFailure(String code);

    void OnInitSuccess(String result);

    void OnGetApkUpgraderInfoSuccess(String result);

    void OnGetApkUpgraderInfoFaild(String result);
}
