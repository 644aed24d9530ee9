/*
 * Extends BaseReturn with a data field whose nested HwVersData holds a list of strings, with
 * Lombok accessors.
 */
package cn.norvaro.http.api.model.entity;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class HwVersReturn extends BaseReturn {

    private HwVersData data;

    @Getter
    @Setter
    public class HwVersData {

        private List<String> hw_vers;
    }
}
