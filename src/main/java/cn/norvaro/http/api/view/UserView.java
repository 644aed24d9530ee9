/*
 * Same callback shape as APIView, but success delivers a non-generic BaseReturn.
 */
package cn.norvaro.http.api.view;

import cn.norvaro.http.api.model.entity.BaseReturn;

/**
 * 用户接口返回检查
 */
public interface UserView {
    void showProgress();

    void hideProgress();

    void operateSuccess(BaseReturn base);

    void operateError(String error);
}
