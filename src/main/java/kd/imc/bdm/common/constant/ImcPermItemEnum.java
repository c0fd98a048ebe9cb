/*
 * Lists the permission items the invoicing code checks; each pairs the item code used for
 * permission lookups with its display name.
 */
package kd.imc.bdm.common.constant;

/**
 * 开票系统用到的权限项：权限项编码及名称
 */
public enum ImcPermItemEnum {
    ITEM_NEW("new", "新增"),
    ITEM_EDIT("modify", "修改"),
    ITEM_SAVE("save", "保存"),
    IMC_INIT("imc_init", "初始化"),
    IMC_INVSM_CALLBACK("imc_invsm_callback", "手动回调");

    /**
     * permItemId is the lookup key; name is only the Chinese display text.
     */
    private final String permItemId;
    private final String name;

    ImcPermItemEnum(String permItemId, String name) {
        this.permItemId = permItemId;
        this.name = name;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public String getName() {
        return name;
    }
}
