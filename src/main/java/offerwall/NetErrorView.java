package offerwall;

/**
 * 网络错误接口
 */
public interface NetErrorView {

    /**
     * 显示网络错误提示对话框
     */
    void showNetErrDialog();
}
