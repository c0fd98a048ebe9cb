/*
 * Groups invoice relation records with the set of original bill ids they touch. Adding an id twice
 * keeps one entry at its first position. Both collections are final and returned directly, so
 * callers fill them through the getters.
 */
package kd.imc.bdm.common.dto;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 按原始单据汇总后的发票关联关系
 */
public class Relations {

    private final List<BillRelationDTO> relationDTOS = new ArrayList<>();
    private final Set<Long> tBillPks = new LinkedHashSet<>();

    public List<BillRelationDTO> getRelationDTOS() {
        return relationDTOS;
    }

    public Set<Long> gettBillPks() {
        return tBillPks;
    }
}
