package cz.prineno.majetek.tabl;

/**
 * Callback that receives a single piece of text through receiveSpeech.
 */
public interface SpeechReceiver
{
	void receiveSpeech(String text);
}
