package jp.co.cyberagent.base.dto;

import java.util.HashMap;

/**
 * 課金プロダクト一覧のレスポンス: プロダクト ID からプロダクトへの対応.
 */
public class ParrotPurchaseProductListResponse extends HashMap<String, ParrotPurchaseProduct> {
}
