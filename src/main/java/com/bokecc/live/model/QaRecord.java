/*
 * Pairs one question with its answers, kept in a LinkedHashSet so a repeated answer is stored once
 * and iteration follows insertion order.
 */
package com.bokecc.live.model;

import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.Question;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 问答记录
 */
public class QaRecord {
	// 问题
	private Question question;

	// 答案
	private Set<Answer> answers;

	public QaRecord() {
		// Created eagerly so getAnswers and addAnswer never see a null set.
		answers = new LinkedHashSet<Answer>();
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public Set<Answer> getAnswers() {
		return answers;
	}

	public void addAnswer(Answer answer) {
		this.answers.add(answer);
	}

}
