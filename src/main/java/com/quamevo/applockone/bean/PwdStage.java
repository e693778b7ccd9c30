/*
 * values() and ordinal() follow the declaration order below.
 */
package com.quamevo.applockone.bean;

/**
 * Stages of recording a new pattern: a first draw, then the same pattern again to confirm.
 */
public enum PwdStage {
    Introduction,
    ChoiceTooShort,
    NeedToConfirm,
    ConfirmWrong,
    ChoiceConfirmed
}
