/*
 * Loads and submits surveys over HTTP with Gson. getSurvey builds a URL from a base uri and a hash
 * and wraps the JSON object reply in a SurveyResponse. setSurvey walks the filled-in questions,
 * turns each answered one into a JSON object and posts them together to the URL passed as hash.
 * Neither method sends the user context or token headers. Both report failures through an error
 * message on the returned object instead of throwing.
 */
package com.velsatro.vmobile.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velsatro.vmobile.api.to.survey.SetSurveyAnswerRequest;
import com.velsatro.vmobile.api.to.survey.SetSurveyResponse;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;
import com.velsatro.vmobile.helper.HttpHelper;

import java.util.Hashtable;
import java.util.List;

public final class SurveyApi {

    public static SetSurveyResponse setSurvey(SetSurveyAnswerRequest answerRequest, String hash){
        SetSurveyResponse responseAction = new SetSurveyResponse();
        Hashtable<String, String> headers = new Hashtable<>();

        // The hash argument is used as the whole target URL, with nothing added to it.
        String url = hash;
        try {
            JsonArray answersList = new JsonArray();
            SurveyResponse.Questao questao;
            SurveyResponse.OpcaoQuestao opcaoQuestao;
            List<SurveyResponse.Questao> questaoList = answerRequest.getQuestionario().getQuestoes();

            //PERCORRENDO AS QUESTOES
            for (int i = 0; i < questaoList.size(); i++) {
                JsonObject obj = new JsonObject();
                questao = questaoList.get(i);
                obj.addProperty("IdQuestao", questaoList.get(i).getIdQuestao());

                // The evaluated item and its enrollment id must both be present before anything is
                // attached, and CodObjetoAvaliado is only added alongside IdInscricao.
                if(answerRequest.getAvaliado() != null) {
                    if (answerRequest.getAvaliado().getIdInscricao() != null) {
                        obj.addProperty("IdInscricao", answerRequest.getAvaliado().getIdInscricao());
                        if (answerRequest.getAvaliado().getCodObjetoAvaliado() != null)
                            obj.addProperty("CodObjetoAvaliado", answerRequest.getAvaliado().getCodObjetoAvaliado());
                    }
                }

                // Types V and U are closed questions: each option whose resposta is non-null adds
                // its IdOpcao, so options 3 and 7 marked give RespostaFechada [3,7]. Type A is an
                // open question whose text goes in RespostaAberta. getTipo() must be non-null, or
                // equals throws and the catch below records the error.
                if((questao.getTipo().equals("V") || questao.getTipo().equals("U")) && questao.getOpcaos() != null){
                    JsonArray jsonArrayAnswer = new JsonArray();
                    for (int j = 0; j < questao.getOpcaos().size(); j++) {
                        opcaoQuestao = questao.getOpcaos().get(j);
                        if(opcaoQuestao.getResposta() != null) {
                            jsonArrayAnswer.add(new JsonPrimitive(opcaoQuestao.getIdOpcao()));
                        }
                    }
                    if(jsonArrayAnswer.size() > 0)
                        obj.add("RespostaFechada", jsonArrayAnswer);
                }else if(questao.getTipo().equals("A") && questao.getResposta() != null){
                    obj.addProperty("RespostaAberta", questao.getResposta());
                }
                // Questions with neither kind of answer are left out, so unanswered questions are
                // never sent.
                if(obj.get("RespostaFechada") != null || obj.get("RespostaAberta") != null){
                    answersList.add(obj);
                }
            }
            // When nothing was answered, no request is made and the result is still reported as
            // success.
            if(answersList.size() > 0) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.add("answers", answersList);
                jsonObject.addProperty("anonimo", answerRequest.getAnonimo());
                String string = jsonObject.toString();
                headers.put("content-type", "application/json; charset=utf-8");
                HttpHelper.Response response =
                        HttpHelper.request(url,
                                HttpHelper.RequestMethod.POST,
                                headers,
                                string);
                // Both 200 and 204 count as success. Any other status parses the reply body into a
                // new SetSurveyResponse, which replaces the one created above.
                if(response.getCode() == 200 || response.getCode() ==204){
                    responseAction.setSuccess(true);
                }else{
                    responseAction = SetSurveyResponse.createByJson(new String(response.getData()), SetSurveyResponse.class);
                }
            }else{
                responseAction.setSuccess(true);
                return responseAction;
            }
        }catch(Exception e){
            responseAction.setError(e.getMessage());
            e.printStackTrace();
        }
        return responseAction;
    }
    public static SurveyResponse getSurvey(String hash, String uri){
        SurveyResponse surveyResponse = new SurveyResponse();
        Hashtable<String, String> headers = new Hashtable<>();

        // The URL is the uri, a slash, the hash, then json=true so the server replies with JSON.
        String url = String.format("%s/%s?json=true", uri, hash);
        try {
            headers.put("content-type", "application/json");
            HttpHelper.Response response =
                    HttpHelper.request(url,
                            HttpHelper.RequestMethod.GET,
                            headers,
                            null);

            // Any status other than 200 returns the empty SurveyResponse created above, with no
            // error set.
            if (response.getCode() == 200) {
                // The body is decoded as UTF-8 and must be a JSON object. An array or a primitive
                // makes getAsJsonObject throw, which sets the error message.
                String json = new String(response.getData(), "UTF-8");
                Gson parser = new Gson();
                JsonElement jo = parser.fromJson(json, JsonElement.class);
                JsonObject jElement = jo.getAsJsonObject();
                surveyResponse = new SurveyResponse(jElement);
            }
        }catch(Exception e){
            surveyResponse.setError(e.getMessage());
            e.printStackTrace();
        }
        return surveyResponse;
    }
}
