/*
 * Holds the module's codes as string constants: six-digit numeric ABILITY_ values and upper-case
 * letter codes for individual services. Fields of an interface are implicitly public, static and
 * final, and these values are string literals. The compiler therefore copies each value into every
 * class that reads it, so a changed value reaches a caller only after that caller is recompiled.
 * Several constant names differ from their values, so match a code against a request or log by its
 * value rather than by its name.
 */
package kd.imc.bdm.lqpt.constant;

public interface LqptInterfaceConstant {

    /**
     * Each ABILITY_ value is distinct. The ones named KAIPIAO all begin with 202, and the
     * remaining five begin with 203.
     */
    String ABILITY_KAIPIAO = "202007";
    String ABILITY_KAIPIAO_ESTATE_LEASE = "202038";
    String ABILITY_KAIPIAO_FREIGHT = "202026";
    String ABILITY_KAIPIAO_ESTATE_SALE = "202046";
    String ABILITY_KAIPIAO_BUILD = "202044";
    String ABILITY_KAIPIAO_OIL = "202055";
    String ABILITY_KAIPIAO_TOBACCO = "202040";
    String ABILITY_KAIPIAO_PURCHASE = "202019";
    String ABILITY_KAIPIAO_DSCCS = "202052";
    String ABILITY_KAIPIAO_LKYSFPSC = "202027";
    String ABILITY_KAIPIAO_NCPXSFPSC = "202031";
    String ABILITY_TUISHUI_GOUXUAN = "203064";
    String ABILITY_DIKOU_GOUXUAN = "203065";
    String ABILITY_GUIJI = "203067";
    String ABILITY_RUZHANG = "203057";
    String ABILITY_CHECK = "203059";
    //购销票种服务码集合
    String INTERFACE_CXQDFPSCJG = "CXQDFPSCJG"; //正式电子发票开票结果查询
    String INTERFACE_CXNSRJBXX = "CXNSRJBXX"; //查询纳税人基本信息
    String INTERFACE_CXQDHZQRDMX = "CXQDHZQRDMX";//查询红字确认单明细
    String INTERFACE_CXKYSL = "CXKYSL";
    String INTERFACE_TZSXEDYXQ = "TZSXEDYXQ";
    String INTERFACE_QDHZQRDSQ = "QDHZQRDSQ";//清单红字发票信息表申请
    String INTERFACE_CXSXED = "CXSXED";
    String INTERFACE_XZTHSXED = "XZTHSXED";


    String INTERFACE_CXNSRFXXX = "CXNSRFXXX";
    String INTERFACE_CXSSFLBM = "CXSSFLBM";
    String INTERFACE_QDFPSC = "QDFPSC"; //正式电子发票开票【稀土】以及通用
    String INTERFACE_QDFPSC_JZFW = "QDFPSC_JZFW";//正式电子发票开票(建筑服务)
    /**
     * The value puts BDCJYZL directly before FPSC with no QDFPSC part, unlike the constant's name.
     */
    String INTERFACE_BDCJYZL_QDFPSC = "BDCJYZLFPSC";//正式电子发票开票(不动产经营租赁)
    /**
     * The value reverses the name's order and reads QDFPSC_BDCXS, not BDCXS_QDFPSC.
     */
    String INTERFACE_BDCXS_QDFPSC = "QDFPSC_BDCXS";//正式电子发票开票(不动产销售)
    /**
     * 货物运输业增值税专用发票正式代码
     */
    String INTERFACE_HWYSFPSC = "HWYSFPSC";

    /**
     * 成品油发票 正式代码
     */
    String  INTERFACE_QDFPSC_CPY = "QDFPSC_CPY";

    String INTERFACE_NCPSGFPSC = "NCPSGFPSC";//农产品收购

    String INTERFACE_QDFPSC_DSCCS = "QDFPSC_DSCCS";//代收车船使用税

    String INTERFACE_LKYSFPSC = "LKYSFPSC";//旅客运输发票
    String INTERFACE_NCPXSFPSC = "NCPXSFPSC";//农产品销售发票

    String INTERFACE_QDHZQRDQR = "QDHZQRDQR" ; //清单红字发票信息表确认

    String INTERFACE_CXQDHZQRDLB = "CXQDHZQRDLB"; //清单红字发票信息表查询

    /**
     * 批量购方代开
     */
    String INTERFACE_QDFPPLFM = "QDFPPLFM";

    /**
     * 首次发票汇总查询信息
     */
    String SCFPHZQRXX = "SCFPHZQRXX";

    /**
     * 重查发票汇总查询信息
     */
    String CXFPHZQRXX = "CXFPHZQRXX";
    /**
     * These constants carry no INTERFACE_ prefix. Each DOWNLOAD and FEEDBACK pair follows one
     * rule: the feedback code is the download code with FK appended, as in PLFPXZSQ and
     * PLFPXZSQFK.
     */
    String INVOICE_DOWNLOAD = "PLFPXZSQ";
    String INVOICE_FEEDBACK = "PLFPXZSQFK";
    String INVOICE_INCREMENT_QUERY = "CXZLXZFPXX";
    String INVOICE_RISK_QUERY = "FPTSTXXXCX";
    String INVOICE_STATUS_QUERY = "FPZTXXCX";

    String INVOICE_XML_DOWNLOAD = "FPWJSQXZ";//发票XML文件下载
    String INVOICE_XML_FEEDBACK = "FPWJSQJGFK";//发票XML文件返回状态反馈申请

    String EXPORT_DOMESTIC_QUERY= "PLCKZNXFPXXCX";//出口转内销发票批量查询
    String EXPORT_DOMESTIC_CUSTOM_QUERY= "PLCKZNXHGJKSXXCX";//批量出口转内销海关进口完税凭证查询申请

    ////////////////////////////////////////////////////////  增值税代扣税款缴款书
    String VAT_WITHHOLD_DOWNLOAD = "PLZZSDKDJWSPZXZSQ";
    /**
     * Follows the same FK-suffix rule as the invoice pair: PLZZSDKDJWSPZXZSQ becomes
     * PLZZSDKDJWSPZXZSQFK.
     */
    String VAT_WITHHOLD_FEEDBACK = "PLZZSDKDJWSPZXZSQFK";
    String VAT_WITHHOLD_QUERY = "CXZLXZZZSDKDJWSPZXX";

    ////////////////////////////////////////////////////////  消费税代扣税款缴款书
    String EXCISE_WITHHOLD_DOWNLOAD = "PLXFSDKDJWSPZXZSQ";
    /**
     * Follows the same FK-suffix rule: PLXFSDKDJWSPZXZSQ becomes PLXFSDKDJWSPZXZSQFK, and the
     * custom pair below does the same with PLHGJKSXZSQ.
     */
    String EXCISE_WITHHOLD_FEEDBACK = "PLXFSDKDJWSPZXZSQFK";
    String EXCISE_WITHHOLD_QUERY = "CXZLXZXFSDKDJWSPZXX";








    //批量下载申请海关缴款书信息
    String CUSTOM_DOWNLOAD = "PLHGJKSXZSQ";
    //海关缴款书下载状态反馈申请
    String CUSTOM_FEEDBACK = "PLHGJKSXZSQFK";
    //查询增量下载海关缴款书数据
    String CUSTOM_INCREMENT_QUERY = "CXZLXZHGJKSXX";


    String TAX_PERIOD_STATUS = "HQDQSKSSQYDQSKSSQTJZT";

    String DEDUCT_INVOICE = "PLFPDKGX";//申请批量发票扣税结果服务
    String DEDUCT_INVOICE_QUERY = "CXFPDKGXCLJG";//查询批量发票扣税结果处理结果服务
    String DEDUCT_CUSTOM = "PLHGJKSDKGX";//申请批量海关缴款书扣税结果服务
    String DEDUCT_CUSTOM_QUERY = "CXHGJKSDKGXCLJG";//查询批量海关缴款书扣税结果处理结果查询服务
    String APPLY_DEDUCT_STATISTICS = "SQCXDKTJ";//申请查询抵扣统计
    String QUERY_DEDUCT_STATISTICS = "CXTJCLJG";//查询统计处理结果
    String APPLY_CONFIRM_STATISTICS = "SQQRDKTJ";//申请确认抵扣统计
    String QUERY_CONFIRM_STATISTICS = "CXQRTJCLJG";//查询确认统计处理结果

    String TAX_PERIOD_DEDUCT_RESULT = "HQDQSKSSQFPDKGXCLJG";//获取当前税款所属期发票扣税结果处理结果
    String TAX_PERIOD_CUSTOM_RESULT = "HQDQSKSSQHGJKSDKGXCLJG";//获取当前税款所属期海关缴款书扣税结果处理结果

    String UNDEDUCT_INIT_DOWN = "WGXSJCSHQDXZSQDKGX";//未勾选首次初始化下载申请抵扣数据
    /**
     * Unlike the other download and feedback pairs, this value has FK inserted before the trailing
     * DKGX rather than appended. The feedback code therefore cannot be built by adding a suffix to
     * UNDEDUCT_INIT_DOWN.
     */
    String UNDEDUCT_INIT_FEEDBACK = "WGXSJCSHQDXZSQFKDKGX";//未勾选首次初始化下载申请反馈抵扣数据



}
