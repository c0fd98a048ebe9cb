package kd.imc.bdm.lqpt.model.response.items;

/**
 * 抵扣统计结果明细行
 */
public class StatisResultItem {
}
