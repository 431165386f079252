package com.seltador.apiResponse;

/**
 * Ответ на запрос apiStopCancelSale: код ответа и текст ошибки
 */
public class ApiStopCancelSale extends ApiSimpleResponse {
	/**
	 * All parsing happens in ApiSimpleResponse; this type only names the reply.
	 */
	public ApiStopCancelSale(String xml) {
		super(xml);
	}
}
