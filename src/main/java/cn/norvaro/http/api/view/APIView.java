/*
 * Callbacks for toggling progress and receiving either a GeneralReturn with any payload or an
 * error string.
 */
package cn.norvaro.http.api.view;

import cn.norvaro.http.api.model.entity.GeneralReturn;

/**
 * 用户通用接口返回检查
 */
public interface APIView {
    void showProgress();

    void hideProgress();

    void operateSuccess(GeneralReturn<?> base);

    void operateError(String error);
}
