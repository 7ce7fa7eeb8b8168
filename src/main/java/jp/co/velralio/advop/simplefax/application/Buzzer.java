package jp.co.velralio.advop.simplefax.application;

/**
 * The fax application's buzzer: onBuzzer(int) and play(int) with 0 for a key click and 1 for an
 * error alarm. It is the shared panel buzzer under the name the fax screens import.
 */
public final class Buzzer extends jp.co.velralio.advop.simpleapp.common.Buzzer {
}
