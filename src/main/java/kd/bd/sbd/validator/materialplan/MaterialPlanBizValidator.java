package kd.bd.sbd.validator.materialplan;

import kd.bd.sbd.validator.MaterialBizInfoSaveValidator;

/**
 * 物料计划信息校验：与物料业务信息保存校验相同，必须填写物料
 */
public class MaterialPlanBizValidator extends MaterialBizInfoSaveValidator {
}
