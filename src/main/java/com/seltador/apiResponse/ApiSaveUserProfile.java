package com.seltador.apiResponse;

/**
 * Ответ на запрос apiSaveUserProfile: код ответа и текст ошибки
 */
public class ApiSaveUserProfile extends ApiSimpleResponse {
	/**
	 * All parsing happens in ApiSimpleResponse; this type only names the reply.
	 */
	public ApiSaveUserProfile(String xml) {
		super(xml);
	}
}
