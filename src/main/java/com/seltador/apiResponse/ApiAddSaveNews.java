package com.seltador.apiResponse;

/**
 * Ответ на запрос apiAddSaveNews: код ответа и текст ошибки
 */
public class ApiAddSaveNews extends ApiSimpleResponse {
	/**
	 * All parsing happens in ApiSimpleResponse; this type only names the reply.
	 */
	public ApiAddSaveNews(String xml) {
		super(xml);
	}
}
