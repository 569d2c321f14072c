# Writes the small WAV files of the box and question seed data (1-2 s tones, 8 kHz, 8-bit mono).
import math, wave, os

def tone(path, freq, seconds):
    rate = 8000
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(rate)
        w.writeframes(bytes(int(128 + 60 * math.sin(2 * math.pi * freq * i / rate)) for i in range(int(rate * seconds))))

here = os.path.dirname(os.path.abspath(__file__))
for n, f in ((1, 440), (2, 523), (3, 659), (4, 784)):
    tone(os.path.join(here, 'ce', 'audio-%d.wav' % n), f, 1.5)
tone(os.path.join(here, '..', 'question', 'answer-1.wav'), 392, 2)
